package com.ixtavia.android.ads;

/**
 * Cache folders: Tinmoo is the root, the others are its subfolders.
 */
enum AssetType {
  Tinmoo, Icon, Banner, PPCDialog;

  /** The same name that getCacheFile writes under, so trimCache measures that folder. */
  String getFolderName() {
    // Returns the constant's name, so Icon gives "Icon" and renaming a constant renames its
    // folder.
    return toString();
  }
}
