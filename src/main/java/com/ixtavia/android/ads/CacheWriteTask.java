/*
 * Wraps a single AdFileCache.saveFile call in a Runnable, holding the name, type and bytes until
 * it runs, with the fetcher supplying the context.
 */
package com.ixtavia.android.ads;

class CacheWriteTask implements Runnable {
  final AdFetcher fetcher;
  private String assetName;
  private AssetType assetType;
  private byte[] data;

  public CacheWriteTask(AdFetcher fetcher, String assetName, AssetType type, byte[] data) {
    this.fetcher = fetcher;
    this.assetName = assetName;
    assetType = type;
    this.data = data;
  }

  public void run() {
    AdFileCache.saveFile(fetcher.context, assetName, assetType, data);
  }
}
