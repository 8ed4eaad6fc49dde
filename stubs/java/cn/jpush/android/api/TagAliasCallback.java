package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the push client's TagAliasCallback: the answer to setAliasAndTags.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
