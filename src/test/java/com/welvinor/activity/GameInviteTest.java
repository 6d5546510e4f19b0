package com.welvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.talrotix.aqqd.R;
import com.talrotix.aqqd.TestSupport;
import com.welvinor.util.QD_User_Data;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

/** The partner's game invitation arriving on the home tab (BaseActivity.showBeGameYQ): accept, decline, close. */
@RunWith(RobolectricTestRunner.class)
public class GameInviteTest {
	private JSONObject[] couple;
	private AlertDialog dlg;

	@Before
	public void setUp() throws Exception {
		// The game is installed last so that accepting can start it; the tabs must already be
		// waiting for the message.
		couple = FoundActivityTest.loggedInCouple();
		FoundActivityTest.tabs();
		FoundActivityTest.installGame();
		// the partner's FoundActivity.sendGameMessage(1), delivered by the chat
		GotyeMessage invite = GotyeMessage.createTextMessage(new GotyeUser(couple[1].getString("yaoqingma")),
				new GotyeUser(couple[0].getString("yaoqingma")), QD_User_Data.getInstance().gameyq_str);
		invite.putExtraData("game:{\"gameid\":1}".getBytes());
		// Delivered as the chat would deliver it. The idle lets the home tab raise its dialog,
		// which the app keeps in QD_User_Data.dlg.
		GotyeAPI.getInstance().receive(invite);
		TestSupport.idle();
		dlg = QD_User_Data.getInstance().dlg;
	}

	@Test
	public void acceptStartsTheGame() {
		dlg.findViewById(R.id.yes_btn).performClick();
		Intent game = FoundActivityTest.started(FoundActivityTest.GAME_MAIN);
		// isyq 1 marks the invited side.
		assertEquals(1, game.getIntExtra("isyq", 0));
		assertEquals(2, game.getIntExtra("mode", 0));
		assertFalse(dlg.isShowing());
	}

	@Test
	public void declineReachesTheGameServer() throws Exception {
		String session = couple[0].getString("secucode");
		dlg.findViewById(R.id.no_btn).performClick();
		assertFalse(dlg.isShowing());
		// The server is started after the click, so the wait relies on the decline's logon
		// arriving later.
		GameServer server = GameServer.start();
		TestSupport.waitFor(() -> server.received().stream().anyMatch(r -> r.content.contains(session)));
		// Other traffic may reach the server; the logon is the request that carries this session
		// id.
		GameServer.Received logon = server.received().stream().filter(r -> r.content.contains(session)).findFirst().get();
		assertEquals(GameServer.USER_LOGON, logon.command);
		assertEquals(session, new JSONObject(logon.content).getString("sessionid"));
		// Declining starts no game.
		assertNull(FoundActivityTest.started(FoundActivityTest.GAME_MAIN));
	}

	@Test
	public void closeJustDismisses() {
		dlg.findViewById(R.id.close_btn).performClick();
		assertFalse(dlg.isShowing());
		assertNull(FoundActivityTest.started(FoundActivityTest.GAME_MAIN));
	}
}
