/*
 * Drives the activity with Wi-Fi Direct broadcasts and checks the group type it sets, the server
 * or client task its receiver starts, and the P2P state it records. The connection info always
 * gives the loopback address as the group owner's, so the test's own sockets meet the app's server
 * or client on this machine. Each task a test reaches is stopped with end so that port 8888 is
 * free for the next test.
 */
package oblenor.entertainment.vocaladdiction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Wi-Fi Direct on loopback: the group owner's address that the broadcasts give is this machine. */
@RunWith(RobolectricTestRunner.class)
public class WiFiDirectTest
{
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	VAActivity start()
	{
		return new App(folder.getRoot()).start();
	}

	static void broadcast(VAActivity Activity, Intent AnIntent)
	{
		Activity.sendBroadcast(AnIntent);
		App.waitFor(() -> true);
	}

	static void connection(VAActivity Activity, boolean Formed, boolean Owner)
	{
		WifiP2pInfo info = new WifiP2pInfo();
		info.groupFormed = Formed;
		info.isGroupOwner = Owner;
		// Loopback points the client task at the test's own listening socket.
		info.groupOwnerAddress = InetAddress.getLoopbackAddress();
		broadcast(Activity, new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
				.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
	}

	/** Ends a task's loop and waits for it to close its sockets. */
	static void end(AsyncTask Task) throws Exception
	{
		Task.cancel(true);
		// After cancel, get throws CancellationException, which is expected and ignored here; a
		// TimeoutException after five seconds still fails the test.
		try { Task.get(5, TimeUnit.SECONDS); } catch (CancellationException e) { }
	}

	@Test
	public void asGroupOwnerTheServerSendsOnPort8888() throws Exception
	{
		VAActivity activity = start();
		connection(activity, true, true);
		assertEquals(WiFiDirectBroadcastReceiver.GroupType.Server, activity.mGroupType);
		ServerSideATask server = activity.mReceiver.mServer;
		try
		{
			Socket socket = null;
			// The server may not be listening yet, so each failed connect sleeps 50 ms and tries
			// again; the 102nd failure, about five seconds in, is rethrown.
			for (int tries = 0; socket == null; tries++)
			{
				try { socket = new Socket(InetAddress.getLoopbackAddress(), 8888); }
				catch (IOException e) { if (tries > 100) throw e; Thread.sleep(50); }
			}
			try (Socket client = socket)
			{
				byte[] received = new byte[8];
				new DataInputStream(client.getInputStream()).readFully(received);
				assertArrayEquals(new byte[] {0, 1, 0, 0, 0, 0, 1, 0}, received);
				// once the server ends, it closes the socket of the client it served
				client.setSoTimeout(5000);
				// The loop flag is cleared before cancelling so the task leaves its loop rather
				// than serving again.
				server.mRunning = false;
				end(server);
				assertEquals(-1, client.getInputStream().read());
			}
		}
		finally
		{
			// Repeated in finally so that a failed assertion still stops the server and frees the
			// port.
			server.mRunning = false;
			end(server);
		}
	}

	@Test
	public void asAGroupMemberTheClientConnectsToTheOwnerUntilTheGroupIsLost() throws Exception
	{
		VAActivity activity = start();
		// The test plays the group owner by listening on port 8888; the five-second timeout makes
		// accept fail instead of hanging if the client never connects.
		try (ServerSocket owner = new ServerSocket(8888, 1, InetAddress.getLoopbackAddress()))
		{
			owner.setSoTimeout(5000);
			connection(activity, true, false);
			assertEquals(WiFiDirectBroadcastReceiver.GroupType.Client, activity.mGroupType);
			ClientSideATask client = activity.mReceiver.mClient;
			try (Socket accepted = owner.accept())
			{
				assertTrue(client.IsRunning());
			}
			finally
			{
				client.mRunning = false;
				end(client);
			}
		}
		// A group that is no longer formed sets the group type back to None.
		connection(activity, false, false);
		assertEquals(WiFiDirectBroadcastReceiver.GroupType.None, activity.mGroupType);
	}

	@Test
	public void wiFiDirectSwitchedOnOrOffReachesTheActivity() throws Exception
	{
		VAActivity activity = start();
		Intent state = new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		broadcast(activity, state.putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
		assertTrue(activity.mP2pEnabled);
		// The same Intent is reused; putExtra replaces the earlier state value.
		broadcast(activity, state.putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED));
		assertFalse(activity.mP2pEnabled);
	}
}
