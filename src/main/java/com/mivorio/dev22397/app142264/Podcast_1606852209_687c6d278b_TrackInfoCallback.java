/*
 * Takes one item's track-info result, fills the owner's track fields from the item and the result,
 * clears the task and pending item, and replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606852209_687c6d278b_TrackInfoCallback implements TrackInfoCallback {
	final Podcast_1606852209_687c6d278b owner;
	final AudioItem item;
	
	Podcast_1606852209_687c6d278b_TrackInfoCallback(Podcast_1606852209_687c6d278b owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// All track fields are set before showDialog(2) so the dialog shows this item.
		owner.removeDialog(3);
		// The finished lookup's task reference is dropped on every call, whether or not a result
		// came back.
		owner.trackInfoTask = null;
		owner.trackTitle = item.title;
		// Null track info leaves artist, album and year as empty strings.
		if (trackInfo != null) {
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;
			owner.trackYear = trackInfo.year;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackYear = "";
		}
		// The Shoutcast field is always cleared for this path.
		owner.trackShoutcast = "";
		owner.trackDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		// Cleared after showingTrackInfo is set, so both are in their final state when dialog 2
		// opens.
		owner.trackInfoItem = null;
		owner.showDialog(2);
	}
}
