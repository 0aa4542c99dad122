/*
 * Process-wide store of lists keyed by an int position, shared through the lazily created
 * getInstance singleton. get and add first create an empty list for a missing key, so get never
 * returns null, and it returns the stored list itself. Example: add(3, [a, b]) followed by add(3,
 * [c]) makes get(3) return [a, b, c]. clear drops every key.
 */
package ru.taltalio.altair.ui.loaders;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class CacheData<D> {

    private SparseArray<List<D>> sparseArray = new SparseArray<>();
    private static CacheData mCacheData;

    public static CacheData getInstance() {
        if (mCacheData == null) mCacheData = new CacheData();
        return mCacheData;
    }

    public List<D> get(int pos){
        createIfNotExist(pos);
        return sparseArray.get(pos);
    }

    public void add(int pos, List<D> data){
        createIfNotExist(pos);
        if(sparseArray.get(pos)!=null)
            sparseArray.get(pos).addAll(data);
    }

    /**
     * Creates an empty list for the key if there is none yet
     * @param id item key
     */
    private void createIfNotExist(int id){
        if(sparseArray.get(id)==null){
            sparseArray.append(id, new ArrayList<D>());
        }
    }

    public void clear() {
        sparseArray.clear();
    }
}
