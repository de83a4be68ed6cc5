package com.quatevel.backtalk;

import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack keeps no static samples (its write is a bare native), so play() would
 * refuse a static track. This one takes them, as a device does, and keeps what each write gave.
 * Registered for every test in robolectric.properties.
 */
@Implements(AudioTrack.class)
public class HostAudioTrack extends ShadowAudioTrack
{
	/** The samples the tracks were given, in order. */
	static final List<short[]> written = new ArrayList<>();

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking)
	{
		written.add(Arrays.copyOfRange(data, offset, offset + size));
		return size;
	}
}
