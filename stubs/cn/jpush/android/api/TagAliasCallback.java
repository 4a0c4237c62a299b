// Stand-in for the JPush SDK (cn.jpush.android.api, not obtainable): result of setAlias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** responseCode 0 means success; alias and tags are the values now set. */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
