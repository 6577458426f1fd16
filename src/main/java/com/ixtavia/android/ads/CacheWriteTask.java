package com.ixtavia.android.ads;

class CacheWriteTask implements Runnable {
  final AdFetcher holder;
  private String assetName;
  private AssetType assetType;
  private byte[] data;

  public CacheWriteTask(AdFetcher holder, String assetName, AssetType type, byte[] data) {
    this.holder = holder;
    this.assetName = assetName;
    assetType = type;
    this.data = data;
  }

  /**
   * Delegates to AdFileCache.saveFile, which ignores null data and trims the cache before writing.
   */
  public void run() {
    AdFileCache.saveFile(holder.context, assetName, assetType, data);
  }
}
