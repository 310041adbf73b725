/*
 * Runs once on the updater's background thread. It checks at most once per CHECK_INTERVAL_MS
 * whether the remote XML version exceeds localVersion, and if so it downloads the file and
 * broadcasts an update intent.
 */
package app.dictionary;

import android.content.Intent;
import android.content.SharedPreferences;

/**
 * 后台XMl更新检查任务
 *
 */
final class UpdateCheckTask implements Runnable {

	private DictXmlUpdater owner;

	UpdateCheckTask(DictXmlUpdater owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {

		Long now = System.currentTimeMillis();
		Long checkTime = this.owner.getStoredLong("check_time", 0l);
		// Example: a check_time stored one day ago is skipped, while one stored four days ago, or
		// 0, triggers a new check.
		if (checkTime == 0 || (now - checkTime) >= DictXmlUpdater.CHECK_INTERVAL_MS) {
			// 如果从未检查 或者 上次检查的时间间隔已经超过了预设的检查间隔，则重新检查
			this.owner.versionFetcher = new XmlVersionFetcher();
			int version = this.owner.versionFetcher.fetchVersion(DictXmlUpdater.XML_URL);
			// check_time is written only after a successful download or a version that is not
			// newer. A -1 fetch result or a failed download leaves it unchanged, so the next run
			// retries.
			if (version != -1) {
				
				if (version > this.owner.localVersion) {
					// 获取到的远程版本号新于本地版本号，则更新远程文件
					boolean ret = this.owner.downloadXml();
					if (ret) {
						// 更新成功，记录当次更新的时间
						try {
							SharedPreferences settings = this.owner.context
									.getSharedPreferences(
											"iciba", 0);
							SharedPreferences.Editor editor = settings.edit();
							editor.putLong("check_time", now);
							editor.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// 告知外界已下载完毕
						this.owner.context.sendBroadcast(new Intent(
								"ICIBA.XML.FILE.UPDATE"));
					}

				}else{
					//远程版本号等于或旧于本地版本号，不更新，但也记录当次检查的时间, 下次在预期的时间间隔后再检查
					try {
						SharedPreferences settings = this.owner.context
								.getSharedPreferences(
										"iciba", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putLong("check_time", now);
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

}
