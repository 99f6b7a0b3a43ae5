/*
 * Contract for objects handed the HomeActivity through one setter.
 */
package com.e.web.interf;

import com.e.web.activity.HomeActivity;

/**
 * 场景跳转接口
 */
public interface GotoScene {
	public void setActivityGroup(HomeActivity activity);
}
