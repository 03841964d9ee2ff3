/*
 * Wraps the device policy service for the admin component built from the LockBrocast receiver
 * class, whose ComponentName getComponentName exposes. It can lock the screen, remove that admin,
 * and report whether it is active. Locking and removal do nothing unless the component is already
 * an active admin.
 */
package com.tellaza.quicktouch.lock;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.tellaza.quicktouch.service.LockBrocast;

public class LockManager {
	private DevicePolicyManager policyManager;
	private ComponentName componentName;
	private Context mContext;
	OnLockListener onLockListener;
	public LockManager(Context context){
		this.mContext = context;
		policyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		componentName = new ComponentName(context, LockBrocast.class);
	}
	
	/**
	 * onLockListener fires only after lockNow has been called, so it never fires while the admin
	 * is inactive.
	 */
	public void mylock(){
		boolean active = policyManager.isAdminActive(componentName);
		if (active) {
			policyManager.lockNow();
			if(onLockListener != null){
				onLockListener.onLock();
			}
		}
	}
	
	public void delLock(){
		boolean active = policyManager.isAdminActive(componentName);
		if (active) {
			policyManager.removeActiveAdmin(componentName);
		}
	}
	
	public boolean isActive(){
		return policyManager.isAdminActive(componentName);
	}

	public ComponentName getComponentName() {
		return componentName;
	}
	
	public interface OnLockListener{
		void onLock();
	}
	
	public void setOnLockListener(OnLockListener onLockListener){
		this.onLockListener = onLockListener;
	}
}
