// Stand-in for Play services' (gms-common) service connection: a ServiceConnection.
package binding;

import android.content.ServiceConnection;

public interface ServiceBinding extends ServiceConnection {
}
