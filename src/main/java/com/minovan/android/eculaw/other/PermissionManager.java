/*
 * Declares an empty class with no fields or methods.
 */
package com.minovan.android.eculaw.other;

public class PermissionManager {
}
