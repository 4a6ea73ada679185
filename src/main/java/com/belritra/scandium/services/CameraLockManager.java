/*
 * Grants one camera lock at a time, to the holder with the highest priority and, among equals, the
 * one that acquired first. acquire and release go through one lazily made manager. Its
 * synchronized addLock and removeLock keep a sorted set of holders and recompute the winner after
 * each change. When the winner changes, the old holder is revoked before the new one is granted.
 * Each grant or revoke notification runs on a new thread of its own.
 */
package com.belritra.scandium.services;

import com.belritra.scandium.logging.Logger;

import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public class CameraLockManager {
	private static CameraLockManager instance = null;
	
	private CameraLock currentLock = null;
	private long nextSequence = 0;
	/**
	 * Ordered by priority, then by acquisition, so distinct locks of equal priority are all kept in
	 * the TreeSet and the earlier one keeps the grant. Priority must be non-null.
	 */
	private final SortedSet<CameraLock> locks = new TreeSet<>(new Comparator<CameraLock>() {
		@Override
		public int compare(CameraLock a1, CameraLock a2) {
			int c = a1.priority.compareTo(a2.priority);
			// Higher priority sorts later, and among equal priorities the smaller sequence sorts
			// later, so last() is the winner. A(1, seq 1) against B(1, seq 2) gives
			// Long.compare(2, 1) = 1, so A sorts after B and keeps the grant.
			return c != 0 ? c : Long.compare(a2.sequence, a1.sequence);
		}
	});
	
	private static synchronized CameraLockManager getInstance() {
		if (instance == null) {
			instance = new CameraLockManager();
		}
		return instance;
	}
	
	/** hide constructor */
	private CameraLockManager() {}
	
	public static abstract class CameraLock {
		public final Integer priority;
		public final String name;
		private boolean granted = false;
		private long sequence;
		
		public CameraLock(Integer priority, String name) {
			this.priority = priority;
			this.name = name;
		}
		
		public void acquire() {
			CameraLockManager.getInstance().addLock(this);
		}
		
		public void release() {
			CameraLockManager.getInstance().removeLock(this);
		}

		/**
		 * onGranted runs on its own thread, outside the manager's lock, so its order relative to
		 * other onGranted or onRevoked calls is not fixed.
		 */
		void grant() {
			granted = true;
			Logger.info("CameraLock", "Camera lock granted to " + name);
			
			// run in separate thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					onGranted();
				}
			}).start();
		}

		void revoke() {
			granted = false;
			Logger.info("CameraLock", "Camera lock revoked from " + name);
			// run in separate thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					onRevoked();
				}
			}).start();
		}
		
		public boolean isGranted() {
			return granted;
		}
		
		protected abstract void onGranted();
		protected abstract void onRevoked();
		
	}
	
	private synchronized void addLock(CameraLock lock) {
		if (lock != null) {
			if (!locks.contains(lock)) {
				// A lock already in the set keeps its sequence, so acquiring again neither
				// reorders it nor loses its place among equals.
				lock.sequence = ++nextSequence;
				locks.add(lock);
			}
			updateCurrentLock();
		}
	}
	
	private synchronized void removeLock(CameraLock lock) {
		locks.remove(lock);
		// Revoking here and clearing currentLock lets updateCurrentLock grant the next winner
		// without a second revoke.
		if (currentLock == lock) {
			lock.revoke();
			currentLock = null;
		}
		updateCurrentLock();
	}
	
	/**
	 * Called only from the synchronized methods, so it runs under the manager's lock. If a removal
	 * empties the set, currentLock stays null and nothing is granted.
	 */
	private void updateCurrentLock() {
		if (currentLock == null) {
			if (locks.size() > 0) {
				currentLock = locks.last();
				currentLock.grant();
			}
		} else {
			if (locks.size() > 0 && currentLock != locks.last()) {
				currentLock.revoke();
				currentLock = locks.last();
				currentLock.grant();
			}
		}
	}
}
