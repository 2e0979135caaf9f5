// Stand-in for androidx.lifecycle's MediatorLiveData: a LiveData with its map of sources.
package observe;

import androidx.lifecycle.C_2;

import collection.LinkedEntryMap;

public class MediatedState extends C_2 {
    public final LinkedEntryMap sources = new LinkedEntryMap();
}
