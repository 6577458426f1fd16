/*
 * Rebuilds the "downloading" group of the activity's expandable list from its preferences map and
 * AdUtils.activeDownloads, then notifies the adapter. Every intermediate value is written into
 * fields of the PollTask's activity rather than locals. Each preference value is a '#'-separated
 * record whose fields fill one child row map.
 */
package cn.ralrinor.adbanner;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class DownloadListRefresher implements Runnable {
	final PollTask owner;

	DownloadListRefresher(PollTask owner) {
		this.owner = owner;
	}

	public void run() {
		owner.activity.downloadInfo = owner.activity.prefs.getAll();
		owner.activity.cache = AdUtils.activeDownloads;
		// The header map is removed, retitled and re-added, so it ends up last in headerItems;
		// three stored records give "downloading" plus "(3)".
		owner.activity.headerItems.remove(owner.activity.headerMap);
		owner.activity.headerMap.remove("titel");
		owner.activity.headerMap.put(
				"titel",
				LocalizedStrings.translate("downloading") + "("
						+ owner.activity.downloadInfo.size() + ")");
		owner.activity.headerItems.add(owner.activity.headerMap);
		// The old child list is removed from groups by reference, and the new one is appended at
		// the end.
		owner.activity.groups.remove(owner.activity.itemList);
		owner.activity.itemList = new ArrayList<>();
		owner.activity.values = owner.activity.downloadInfo.values();
		owner.activity.iterator = owner.activity.values.iterator();
		while (owner.activity.iterator.hasNext()) {
			owner.activity.itemMap = new HashMap<>();
			// Every preference value must be a String, or this cast throws.
			owner.activity.entry = (String) owner.activity.iterator.next();
			// parts[0] is the file name, [1] the URL, [3] the size and [4] the rsd value; a record
			// with fewer than five fields throws ArrayIndexOutOfBoundsException.
			owner.activity.parts = owner.activity.entry.split("#");
			AdLogger.info(
					"DDD1",
					owner.activity.cache.get(owner.activity.parts[0]) + "_d");
			// A name with no active download gets the "stop_download" prefix; if it already
			// carries the prefix, APKNAME is left unset for that row.
			if (owner.activity.cache.get(owner.activity.parts[0]) == null) {
				if (!owner.activity.parts[0].startsWith(LocalizedStrings
						.translate("stop_download"))) {
					owner.activity.itemMap.put("APKNAME", LocalizedStrings
							.translate("stop_download")
							+ owner.activity.parts[0]);
				}
			} else {
				owner.activity.itemMap.put("APKNAME", owner.activity.parts[0]);
			}
			owner.activity.itemMap.put("APKURL", owner.activity.parts[1]);
			try (FileInputStream in = new FileInputStream(AdUtils.getDownloadFile(owner.activity.context,
					owner.activity.parts[0]))) {
				// Progress is the number of bytes available from the partly written file; a
				// missing file leaves APKPRO unset and only prints the stack trace.
				owner.activity.itemMap.put("APKPRO", in.available() + "");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			owner.activity.itemMap.put("APKSIZE", owner.activity.parts[3]);
			owner.activity.itemMap.put("APKRSD", owner.activity.parts[4]);
			owner.activity.itemList.add(owner.activity.itemMap);
		}
		owner.activity.groups.add(owner.activity.itemList);
		owner.activity.adapter.notifyDataSetChanged();
	}
}
