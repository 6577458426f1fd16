/*
 * User genders for targeting; AdManager.getGender always returns EMale.
 */
package com.ixrilix.android.ads;

/**
 * 用户性别.
 */
public enum Gender {
	EMale, EFemale
}
