package com.zenbeno.unitysdk.protocol;

/**
 * An item of a server answer with an image that ImageItemDownloader fetches.
 */
public abstract class ImageItem {
	private final String imageURL;
	private String localFilePath;

	protected ImageItem(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getImageURL() {
		return imageURL;
	}

	/**
	 * The downloaded image, or null while it is not downloaded.
	 */
	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}
}
