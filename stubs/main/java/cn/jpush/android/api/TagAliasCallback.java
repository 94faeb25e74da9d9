/*
 * Stand-in for JPush's Android client (served by no registry here): the result of setting tags and
 * an alias.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
