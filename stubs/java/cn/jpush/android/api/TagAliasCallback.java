package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush SDK (see JPushInterface): the result of setting an alias; code 0 is
 * success.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
