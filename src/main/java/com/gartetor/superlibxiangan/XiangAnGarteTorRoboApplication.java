/*
 * Sets shared library settings for this app in a static initializer, so they are in place once the
 * class is loaded. It fills global config classes with the product id, package-scoped intent
 * actions, storage folders, content provider URIs and web API templates. Order matters because
 * later values are derived from earlier ones: homeFolder from subFolderRelativePath, the provider
 * URIs from provider_package_name, the host action from BookShelfAction and the viewer action from
 * packageName.
 */
package com.gartetor.superlibxiangan;

import android.net.Uri;
import android.os.Environment;

import com.chaoxing.core.util.AppGlobalConfig;
import com.chaoxing.share.Constants;
import com.chaoxing.util.ConstantModule;
import com.chaoxing.util.StatWrapper;
import com.chaoxing.video.util.VideoModuleConfig;
import com.gartetor.ApplicationConfig;
import com.gartetor.GarteTorRoboApplication;
import com.gartetor.WebInterfaces;
import com.gartetor.push.PushConfig;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.util.ProductConfig;
import com.gartetor.weibo.WeiboApplicationConfig;

import java.io.File;

public class XiangAnGarteTorRoboApplication extends GarteTorRoboApplication {
	static {
	     ProductConfig.version = "6.2.4";
	     ProductConfig.productId = 71;
	     ProductConfig.clientType = "androidphone";
	     
	     ApplicationConfig.isShowNewsNavigationActivity = false;
	     ApplicationConfig.isVisibleHomeButton = false;
	     ConstantModule.isReisterShuCangShow = true;
	     
	     WeiboApplicationConfig.APP_DOWNLOAD_URL = "http://mc.m.portal.example/apis/other/apk.jspx?apkid=com.gartetor.superlibxiangan";
	     
	     ConstantModule.subFolderRelativePath = "chaoxing/superlibXiangAn";
	     // Depends on subFolderRelativePath assigned just above, giving <external
	     // storage>/chaoxing/superlibXiangAn.
	     ConstantModule.homeFolder = new File(Environment.getExternalStorageDirectory(), ConstantModule.subFolderRelativePath);
	     ConstantModule.USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.6";
	     ConstantModule.SS_VER = "android2.2_SSREADER/4.0.0.0001";
	     ConstantModule.provider_package_name = "com.gartetor.superlibxiangan.dao";
	     
	     ApplicationConfig.isUpdateVersion = true;
	     ApplicationConfig.loadNextPageAction = "com.gartetor.superlibxiangan.loadNextPageAction";
	     ApplicationConfig.notifyDataAction = "com.gartetor.superlibxiangan.notifyDataAction";
	     
	     ScholarshipConfig.isAddResourceToFavorite = true;
	     
	     ConstantModule.ReaderExAction = "com.gartetor.superlibxiangan.reader.ReaderEx";
	     ConstantModule.packageName = "com.gartetor.superlibxiangan";
	     ConstantModule.PathRequestActivityAction = "com.gartetor.superlibxiangan.PathRequestActivity";
	     ConstantModule.BookShelfAction = "com.gartetor.superlibxiangan.BookShelf";
	     ConstantModule.HttpServerAction = "com.gartetor.superlibxiangan.HttpAsyncService";
	     ConstantModule.BookDownloadManagerAction = "com.gartetor.superlibxiangan.SsreaderBookDownloadManager";
	     ConstantModule.BookUploadManagerAction = "com.gartetor.superlibxiangan.SsreaderBookUploadManager";
	     // Reuses the bookshelf action string, so it must come after BookShelfAction is assigned.
	     ConstantModule.HostActivityAction = ConstantModule.BookShelfAction;
	     ConstantModule.RSSDownloadServiceAction = "com.gartetor.superlibxiangan.logic.RssDownloadService";
	     
	     // content provider URIs for books and the shelf
	     ConstantModule.BooksProviderModel_ALL_BOOKS_URI = Uri.parse("content://" + ConstantModule.provider_package_name + "/books");
	     ConstantModule.BooksProviderModel_BOOK_BY_ID_URI = Uri.parse("content://" + ConstantModule.provider_package_name + "/book/");
	     ConstantModule.BooksProviderModel_BOOK_BY_PATH_URI = Uri.parse("content://" + ConstantModule.provider_package_name + "/bookpath");
	     ConstantModule.BooksProviderModel_BOOK_BY_MD5_URI = Uri.parse("content://" + ConstantModule.provider_package_name + "/book/md5/");
	     ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S = Uri.parse("content://" + ConstantModule.provider_package_name + "/shelf/simple/books");
	     ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S = Uri.parse("content://" + ConstantModule.provider_package_name + "/shelf/simple/book/");
	     ConstantModule.ShlefProviderModel_ALL_BOOKS_URI = Uri.parse("content://" + ConstantModule.provider_package_name + "/shelf/books");
	     ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI = Uri.parse("content://" + ConstantModule.provider_package_name + "/shelf/book/");
	     
	     // Built from homeFolder and ends with a slash: <external
	     // storage>/chaoxing/superlibXiangAn/Users/.
	     ConstantModule.USER_ROOT_DIR = ConstantModule.homeFolder.getAbsolutePath() + "/Users/";
	     ConstantModule.isAutoRetryDownload = false;
	     ConstantModule.oneUserDb = true;
	     
	     Constants.APP_ID_WEIXIN = "YOUR_WEIXIN_APP_ID";
	     // Also derived from homeFolder, so it sits under the same app folder.
	     VideoModuleConfig.videoFolderPath = ConstantModule.homeFolder.getAbsolutePath() + "/video";
	     PushConfig.APP_MAIN_ACTIVITY = "com.gartetor.superlibxiangan.ui.XiangAnMainActivity";
	     ApplicationConfig.LoginAction = "com.gartetor.superlibxiangan.ui.XiangAnLoginActivity";
	     // Assigns a Class object, not an instance. The fully qualified name selects the
	     // com.gartetor.util StatWrapper, while the imported StatWrapper is the one being
	     // configured.
	     StatWrapper.proxy = com.gartetor.util.StatWrapper.class;
	     AppGlobalConfig.STARTACTIVITY = "com.gartetor.superlibxiangan.startactivity";
	     AppGlobalConfig.STOPACTIVITY = "com.gartetor.superlibxiangan.stopactivity";
	     
	     // Six placeholders in order: productId, areaId, schoolId as %d, clientType and version as
	     // %s, then dpi as %d. p_a_g_e is not a format specifier, so String.format leaves it
	     // unchanged.
	     WebInterfaces.RESOURCE_CATALOG_APP_RSS = "http://mc.m.portal.example/api/app/resouceCatas.jspx?productId=%d&areaId=%d&schoolId=%d&clientType=%s&version=%s" +
		 		"&dpi=%d&includeUncheck=true&page=p_a_g_e";
	     
	     // Same order as above but with username in place of clientType, still six arguments.
	     WebInterfaces.GET_BOUND_APPS = "http://mc.m.portal.example/api/app/boundApps.jspx?productId=%d&areaId=%d&schoolId=%d&username=%s&version=%s" +
		 		"&dpi=%d&includeUncheck=true";
	     // Adds clientType between version and dpi, so it takes seven arguments.
	     WebInterfaces.GET_BOUND_APPS_COUSTOMIZATION = "http://mc.m.portal.example/api/app/boundApps.jspx?productId=%d&areaId=%d&schoolId=%d&username=%s&version=%s" +
		 		"&clientType=%s&dpi=%d&includeUncheck=true";
	     
	     
	     ScholarshipConfig.isUseAction4TitledWebviewer = true;
	     // Built from packageName assigned earlier, giving
	     // com.gartetor.superlibxiangan.WebAppViewer.
	     ScholarshipConfig.titledWebviewerAction = ConstantModule.packageName + ".WebAppViewer";
	    }
}
