package oblenor.entertainment.vocaladdiction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands the activity what Wi-Fi Direct reports, connects to a listed peer, and starts the server
 * (group owner) or the client (other group member) that talk over port 8888.
 */
public class WiFiDirectBroadcastReceiver extends BroadcastReceiver
{
	public enum GroupType { None, Server, Client };

	private final WifiP2pManager mManager;
	private final WifiP2pManager.Channel mChannel;
	private final VAActivity mActivity;
	/**
	 * Replaced on every peers change, so an index taken from an older list may point at another
	 * peer or past the end.
	 */
	private List<WifiP2pDevice> mPeers = new ArrayList<WifiP2pDevice>();
	private InetAddress mGroupOwnerAddress;
	ServerSideATask mServer;
	ClientSideATask mClient;

	public WiFiDirectBroadcastReceiver(WifiP2pManager Manager, WifiP2pManager.Channel Channel, VAActivity Act)
	{
		mManager = Manager;
		mChannel = Channel;
		mActivity = Act;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action))
		{
			// A missing extra gives -1, which counts as disabled.
			int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
			mActivity.UpdateP2PState(state == WifiP2pManager.WIFI_P2P_STATE_ENABLED);
		}
		else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action))
		{
			mManager.requestPeers(mChannel, new WifiP2pManager.PeerListListener() {
				public void onPeersAvailable(WifiP2pDeviceList Peers)
				{
					// Copied into a list so connect can index it in the order UpdatePeersList saw.
					mPeers = new ArrayList<WifiP2pDevice>(Peers.getDeviceList());
					mActivity.UpdatePeersList(mPeers);
				}
			});
		}
		else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action))
		{
			WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
			GroupType type = GroupType.None;
			if (info != null && info.groupFormed)
			{
				// Not cleared when the group goes away, so it keeps the last group owner's
				// address.
				mGroupOwnerAddress = info.groupOwnerAddress;
				type = info.isGroupOwner ? GroupType.Server : GroupType.Client;
			}
			mActivity.UpdateP2PConnectionInfo(type);
		}
	}

	/**
	 * Connects to the peer at this index of the list last handed to UpdatePeersList.
	 */
	public void connect(int PeerIndex)
	{
		WifiP2pConfig config = new WifiP2pConfig();
		// Throws IndexOutOfBoundsException for an index outside the current list.
		config.deviceAddress = mPeers.get(PeerIndex).deviceAddress;
		// No listener is passed; the outcome arrives as a connection-changed broadcast.
		mManager.connect(mChannel, config, null);
	}

	/**
	 * Starts the server unless one is still running. Both tasks loop until stopped, so each gets
	 * a thread of its own rather than AsyncTask's single serial one.
	 */
	public void StartServer()
	{
		if (mServer == null || !mServer.IsRunning())
		{
			mServer = new ServerSideATask(mActivity, null);
			mServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void StartClient()
	{
		if (mClient == null || !mClient.IsRunning())
		{
			mClient = new ClientSideATask(mActivity, mActivity, null);
			// Needs a formed group first: until one forms mGroupOwnerAddress is null and this
			// throws.
			mClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mGroupOwnerAddress.getHostAddress());
		}
	}
}
