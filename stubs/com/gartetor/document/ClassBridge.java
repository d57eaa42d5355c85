package com.gartetor.document;

/**
 * Stand-in for the framework's converter between stored collection rows and grid channels.
 */
public class ClassBridge {

	public static RssChannelInfo RssCollectionsInfo2RssChannelInfo(RssCollectionsInfo collection) {
		if (collection == null) {
			return null;
		}
		RssChannelInfo channel = new RssChannelInfo();
		channel.setUuid(collection.getSiteId());
		channel.setChannel(collection.getSiteName());
		channel.setImgUrl(collection.getCover());
		channel.setUrl(collection.getUrl());
		channel.setResourceType(collection.getResourceType());
		channel.setUseClientTool(collection.getUseClientTool());
		channel.setNeedLogin(collection.getNeedLogin());
		channel.setAvailable(collection.getAvailable());
		channel.setMsg(collection.getMsg());
		channel.setFocus(collection.getFocus());
		return channel;
	}
}
