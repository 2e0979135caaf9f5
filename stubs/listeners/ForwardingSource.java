// Stand-in for CameraX's forwarding (safe-close) ImageReaderProxy.
package listeners;

import core.Source;

public class ForwardingSource implements Source {
}
