/*
 * Tests voice chat through HostRunner.run: login and logout, permission checks, joining and
 * quitting rooms, recording and sending, playback and deletion. Each test compares the exact order
 * of voiceEventHandler and voiceLoginHandler callbacks. The record helper supplies the standard
 * login, grant, join and startRecord lines, so recording tests only add what happens afterwards.
 */
package com.telvevik.gamehall;

import static com.telvevik.host.HostRunner.run;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.telvevik.host.HostRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {
	/**
	 * Group 1 is the message id, which is also the recorded file's name; group 2 is the duration
	 * in whole seconds.
	 */
	private static final Pattern NEW_MESSAGE = Pattern.compile(
			"voiceEventHandler \\{\"name\" : \"NewMessage\",\"messageId\" : \"(\\w+)\",\"from\" : \"alice\",\"duration\" : (\\d+)}");
	private static final String LOGIN = "voiceLogin alice";
	private static final String GRANT = "grant RECORD_AUDIO MODIFY_AUDIO_SETTINGS";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The temporary folder becomes the session's file directory, where the recorded files are
	 * looked for.
	 */
	private String join() {
		return "joinVoiceSession room1 " + folder.getRoot();
	}

	private static String event(String name) {
		return "voiceEventHandler {\"name\" : \"" + name + "\"}";
	}

	private static String event(String name, String id) {
		return "voiceEventHandler {\"name\" : \"" + name + "\",\"messageId\" : \"" + id + "\"}";
	}

	/** Logs in, joins room1 and records; gives the callbacks without the amplitude reports. */
	private List<String> record(String... recording) throws Exception {
		// After these four lines, index 0 is the login answer, 1 is JoinSuccess and 2 is the first
		// recording outcome.
		List<String> lines = new ArrayList<String>(asList(LOGIN, GRANT, join(), "startRecord"));
		lines.addAll(asList(recording));
		List<String> events = new ArrayList<String>(run(lines.toArray(new String[0])));
		// Amplitude reports are dropped because how many arrive depends on how long the recording
		// runs.
		events.removeIf(line -> line.startsWith("amplitudeHandler"));
		return events;
	}

	/** The last callback as a NewMessage: its id and duration. */
	private static Matcher newMessage(List<String> events) {
		Matcher message = NEW_MESSAGE.matcher(events.get(events.size() - 1));
		// The failure message prints the whole callback list, so a mismatch shows what arrived
		// instead.
		assertTrue(events.toString(), message.matches());
		return message;
	}

	@Test
	public void loginAndLogout() throws Exception {
		// Logging out reports false, and so does a login with an empty user name.
		assertEquals(asList("voiceLoginHandler true", "voiceLoginHandler false", "voiceLoginHandler false"),
				run(LOGIN, "voiceLogout", "voiceLogin \"\""));
	}

	@Test
	public void joinNeedsPermissionAndLogin() throws Exception {
		// Without a grant, HostRunner cancels the permission dialog and the join reports
		// VoicePermission; with a grant but no login, it reports JoinFailed.
		assertEquals(asList("voiceLoginHandler true", event("VoicePermission")), run(LOGIN, join()));
		assertEquals(asList("voiceLoginHandler true", "voiceLoginHandler false", event("JoinFailed")),
				run(LOGIN, "voiceLogout", GRANT, join()));
	}

	@Test
	public void joinAgainSucceedsAndOnlyTheCurrentRoomIsQuit() throws Exception {
		// Both joins succeed, and the three quit lines give a single QuitFailed between them.
		assertEquals(asList("voiceLoginHandler true", event("JoinSuccess"), event("JoinSuccess"), event("QuitFailed")),
				run(LOGIN, GRANT, join(), join(), "quitVoiceSession room2", "quitVoiceSession room1", "quitVoiceSession room1"));
	}

	@Test
	public void recordedMessageIsSentReceivedAndRoundedUp() throws Exception {
		// The sender also receives its own message, so SendSuccess is second to last and
		// NewMessage is last.
		List<String> out = run(LOGIN, GRANT, join(), "startRecord", "wait 1000", "stopRecord true");
		assertEquals(event("SendSuccess"), out.get(out.size() - 2));
		assertTrue(out.contains("amplitudeHandler 0"));
		Matcher message = newMessage(out);
		// 6 + 50 * 13 = 656 bytes at 650 bytes a second, rounded up
		assertEquals("2", message.group(2));
		// The recording is stored as the message id plus .amr in the join folder.
		assertEquals(656, new File(folder.getRoot(), message.group(1) + ".amr").length());
	}

	@Test
	public void recordingCancelledNotLoggedInOrNotSent() throws Exception {
		// stopRecord false cancels the recording, giving RecordCancel where a send result would
		// be.
		assertEquals(event("RecordCancel"), record("wait 500", "stopRecord false").get(2));
		// The server refuses a message to a room the user has left.
		assertEquals(event("SendFailed"), record("wait 1000", "quitVoiceSession room1", "stopRecord true").get(2));
		// After logout, stopRecord fails even though no recording was started in this run.
		assertEquals(asList("voiceLoginHandler true", "voiceLoginHandler false", event("RecordFailed")),
				run(LOGIN, "voiceLogout", "stopRecord true"));
	}

	@Test
	public void recordingTimesOutAndIsSentAtTheSixtySecondCap() throws Exception {
		// Waiting past 60 seconds ends the recording with no stopRecord, and it is still sent.
		List<String> events = record("wait 61000");
		assertEquals(asList(event("RecordTimeOut"), event("SendSuccess")), events.subList(2, 4));
		assertEquals("60", newMessage(events).group(2));
	}

	// The app lives on between runs, as its process does: the second run plays the first one's message.
	@Test
	public void playStopAndUnknownMessage() throws Exception {
		// The id comes from one run and is played in the next.
		String id = newMessage(record("wait 1000", "stopRecord true")).group(1);
		// Waiting PLAY_MS lets the first playback reach its end, since the shadowed player gives
		// every file that length; id 0 is unknown and fails.
		assertEquals(asList(event("PlaySuccess", id), event("PlayStop", id), event("PlayFailed", "0")),
				run("startPlay " + id, "wait " + HostRunner.PLAY_MS, "startPlay " + id, "stopPlay", "startPlay 0"));
	}

	@Test
	public void deletedMessageCannotBePlayed() throws Exception {
		String id = newMessage(record("wait 1000", "stopRecord true")).group(1);
		// After deletion, the same id can no longer be played.
		assertEquals(asList(event("PlayFailed", id)), run("deleteMessage " + id, "startPlay " + id));
	}
}
