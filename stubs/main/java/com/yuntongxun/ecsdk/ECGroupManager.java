// Part of the in-process replacement for the cloud IM SDK and its server: see ECDevice.
package com.yuntongxun.ecsdk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ECGroupManager {
	public interface OnJoinGroupListener {
		void onJoinGroupComplete(ECError error, String groupId);
	}

	public interface OnQuitGroupListener {
		void onQuitGroupComplete(ECError error, String groupId);
	}

	static final int ALREADY_MEMBER = 590017;
	/** The server's answer to a user who is not a member of the room. */
	static final int NOT_MEMBER = 590010;

	/** The server's rooms and the users in each; a room is made on its first join. */
	static final Map<String, Set<String>> groups = new HashMap<String, Set<String>>();

	static boolean isMember(String groupId) {
		return groups.containsKey(groupId) && groups.get(groupId).contains(ECDevice.user);
	}

	public void joinGroup(String groupId, String declare, OnJoinGroupListener listener) {
		if (!groups.containsKey(groupId)) {
			groups.put(groupId, new HashSet<String>());
		}
		boolean added = groups.get(groupId).add(ECDevice.user);
		listener.onJoinGroupComplete(new ECError(added ? 200 : ALREADY_MEMBER), groupId);
	}

	public void quitGroup(String groupId, OnQuitGroupListener listener) {
		boolean removed = isMember(groupId) && groups.get(groupId).remove(ECDevice.user);
		listener.onQuitGroupComplete(new ECError(removed ? 200 : NOT_MEMBER), groupId);
	}
}
