package com.ralnevan.android.notification;

import com.ralnevan.android.cn.nativelogin.entity.AnnouncementEntity;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Announcements waiting to be shown; emptied when the platform is destroyed.
 */
public class AnnouncementQueue {
	private static final Queue<AnnouncementEntity> sQueue = new LinkedList<AnnouncementEntity>();

	public static synchronized void clear() {
		sQueue.clear();
	}
}
