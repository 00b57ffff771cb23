/*
 * Bound service through which external library clients register, unregister and request feed
 * refreshes over Messenger messages. IncomingHandler handles what-codes 1 to 3. Registration
 * stores the client's Messenger and data bundle and resumes networking, and unregistration may
 * pause it. An update request forces a refresh of the external feeds file, resolves the section id
 * and fetches that section. Each request arms a timeout reply keyed by client and response key,
 * and sendReply cancels that timeout and answers with what-code 3. clients, clientBundles and
 * timeouts are shared by the handler, its callbacks and sendReply.
 */
package flipboard.remoteservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.service.Section;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.Observer;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class MessengerService extends Service {
	public static Log log = Log.getLogger("library server");
	public enum ErrorMessage {
		INVALID_ARGUMENTS,
		NO_NETWORK_CONNECTIVITY,
		TIMEOUT
	}
	/**
	 * Registered reply targets. An update request is answered to each of them, and late callbacks
	 * reply only while their target is still listed.
	 */
	public ArrayList<Messenger> clients = new ArrayList<Messenger>(1);
	/**
	 * Registration data of each client. Its AppPackageName and LibraryVersion are forwarded as
	 * request extras on later fetches.
	 */
	public Map<Messenger, Bundle> clientBundles = new ArrayMap<Messenger, Bundle>();
	/** The pending timeout reply of each request (client and response key), dropped by its reply. */
	public Map<Pair<Messenger, String>, Runnable> timeouts = new ArrayMap<>();

	/**
	 * Handler of incoming messages from clients.
	 */
	public class IncomingHandler extends Handler {
		@Override
		public void handleMessage(@NonNull Message msg) {
			switch (msg.what) {
			case 1:
				NetworkManager.instance.resumeNetwork();
				log.debug("resuming network");

				// The message's data bundle is kept so that later update requests can send the
				// client's package name and library version.
				clients.add(msg.replyTo);
				clientBundles.put(msg.replyTo, msg.getData());
				break;
			case 2:
				clients.remove(msg.replyTo);
				clientBundles.remove(msg.replyTo);

				// Networking pauses only when the last client leaves and no activity of the app is
				// active.
				if (clients.isEmpty() && !AppStateHelper.getInstance().hasActiveActivities()) {
					NetworkManager.instance.pauseNetwork();
					log.debug("pausing network");
				}

				break;
			case 3:
				// One request is fanned out to every registered client, iterating from the end.
				// Each client gets its own timeout, feeds-file observer and reply, all built from
				// the same message bundle.
				for (int i = clients.size() - 1; i >= 0; i--) {
                    /* loop through libs and find the correct category, contentType and locale to fetch the section associated with it */
					Bundle bundle = msg.getData();
					log.debugf("update triggered: %s", bundle.getString("token") + " " + bundle.getString("categoryId") + " " + bundle.getString("pageKey")  + " " + bundle.getString("contentType")  + " " + bundle.getString("country"));
					final FLFeedItemContentProvider.ContentType contentType;
					final Locale locale;
					try {
						// valueOf throws IllegalArgumentException for an unknown name and
						// NullPointerException for a missing one, and a null language makes the
						// Locale constructor throw NullPointerException. Any of these skips this
						// client.
						contentType = FLFeedItemContentProvider.ContentType.valueOf(bundle.getString("contentType"));
						locale = new Locale(bundle.getString("language"), bundle.getString("country"));
					} catch (IllegalArgumentException | NullPointerException e) {
						log.warnf("invalid update request: %s", e.getMessage());
						continue;
					}
					final String categoryId = bundle.getString("categoryId");
					final String countryFromLibrary = bundle.getString("country");
					// The response key keeps the client's raw spelling. categoryId news, country
					// US and contentType TEXT give news_US_TEXT, while findSectionId looks up
					// news_us_text.
					final String key = categoryId + "_" + countryFromLibrary + "_" + bundle.getString("contentType");
					final Messenger replyTo = clients.get(i);

					int timeout = FlipboardManager.instance.getConfigSetting().FeedFetchLibraryTimeoutInterval;
					// Fires after FeedFetchLibraryTimeoutInterval seconds, multiplied by 1000 for
					// milliseconds, and replies TIMEOUT unless the client has gone. sendReply
					// removes the entry from timeouts either way.
					Runnable timeoutReply = () -> {
						if (clients.contains(replyTo)) {
							log.warnf("Timeout of %d seconds has occured while fetching items for library, replying error", timeout);
							sendReply(key, false, replyTo, ErrorMessage.TIMEOUT.toString());
						}
					};
					timeouts.put(Pair.create(replyTo, key), timeoutReply);
					FlipboardManager.instance.postToMainDelayed(timeout * 1000L, timeoutReply);


					// Every outcome of the feeds file, whether failure, data or maintenance,
					// proceeds to the section update. That update then reports its own error if no
					// section id or no network is available.
					RemoteWatchedFile feedsFile = FlipboardManager.instance.watchFile("externalLibraryFeeds.json", new RemoteWatchedFile.Observer() {
						@Override
						public void notifyFailure(String errorMessage) {
							log.warnf("feeds file failed: %s", errorMessage);
							doSectionUpdate();
						}

						@Override
						public void onData(String name, byte[] data, boolean isLocal) throws IOException {
							log.debug("feeds file ready");
							doSectionUpdate();
						}

						@Override
						public void onMaintenance(String message) {
							log.warnf("feeds file maintenance: %s", message);
							doSectionUpdate();
						}

						public final void doSectionUpdate() {
							Log.main.debug("doing the section update");
							// Extras stay empty when the client sent no registration bundle.
							Bundle clientBundle = clientBundles.get(replyTo);
							Bundle extras = new Bundle();
							if (clientBundle != null) {
								extras.putString("apic", clientBundle.getString("AppPackageName"));
								extras.putString("apiv", clientBundle.getString("LibraryVersion"));
								extras.putString("apit", bundle.getString("token"));
							}

							if (NetworkManager.instance.canUseNetwork()) {
								String field = RemoteServiceUtil.findSectionId(categoryId, locale, contentType);
								if (field != null) {
									fetchSection(field, key, bundle.getString("pageKey"), extras, replyTo);
								} else {
									sendReply(key, false, replyTo, ErrorMessage.INVALID_ARGUMENTS.toString());
								}
							} else {
								sendReply(key, false, replyTo, ErrorMessage.NO_NETWORK_CONNECTIVITY.toString());
							}

							// Detaches this observer from the file held in feedsFile, which onBind
							// sets.
							MessengerService.this.feedsFile.removeObserver(this);
						}
					});
					feedsFile.markForceRefresh();
					feedsFile.refresh();
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}

		/**
		 * Looks up the library section by remote id, creating it and adding it to the user when
		 * absent. It then observes the section until a terminal message arrives before replying.
		 */
		public void fetchSection(String remoteSectionId, final String responseKey, String pageKey, Bundle bundle, final Messenger replyTo) {
			if (remoteSectionId == null) {
				Log.main.warnf("Invalid section id for: %s", responseKey);
				sendReply(responseKey, false, replyTo, ErrorMessage.INVALID_ARGUMENTS.toString());
				return;
			}
			Section section = RemoteServiceUtil.getSectionByRemoteId(remoteSectionId);
			if (section == null) {
				Log.main.warn("Adding section to Flipboard: "+responseKey);
				section = new Section(remoteSectionId, null, null, null, false);
				section.setIsLibrarySection(true);
				FlipboardManager.instance.getUser().addSection(section, false, true, null);
			}
			section.addObserver(new Observer<Section, Section.Message, Object>() {
				@Override
				public void onChanged(Section section, Section.Message fetchMessage, Object arg) {
					// Since && binds tighter than ||, this holds for IN_PROGRESS with argument
					// FALSE, or for EXCEPTION or RELOGIN. The observer then removes itself, so
					// each fetch replies at most once.
					if (fetchMessage == Section.Message.IN_PROGRESS && Boolean.FALSE.equals(arg) || fetchMessage == Section.Message.EXCEPTION || fetchMessage == Section.Message.RELOGIN) {
						section.removeObserver(this);
						// The reply is posted to the main thread because sendReply asserts the UI
						// thread.
						FlipboardManager.instance.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								if (clients.contains(replyTo)) {
									if (fetchMessage == Section.Message.IN_PROGRESS) {
										section.pickTOCItem();
										section.setChanged(true);
										section.saveChanges();
										sendReply(responseKey, true, replyTo, null);
									} else if (fetchMessage == Section.Message.EXCEPTION || fetchMessage == Section.Message.RELOGIN) {
										sendReply(responseKey, false, replyTo, fetchMessage.toString());
									}
								}
							}
						});
					}
				}
			});

			// A page key selects fetchMore from that key; otherwise fetchNew is used. Both receive
			// the client extras.
			if (pageKey != null) {
				section.fetchMore(true, pageKey, bundle);
			} else {
				section.fetchNew(true, null, bundle);
			}
		}
	}

	/**
	 * Must run on the UI thread. Cancels the pending timeout for this client and key before
	 * sending, so a normal reply is not followed by a TIMEOUT one. The error message is included
	 * only when status is false.
	 */
	public void sendReply(String responseKey, boolean status, final Messenger replyTo, String errorMessage) {
		FlipboardUtil.assertUiThread("MessengerService:reply");
		FlipboardManager.instance.cancelMainCallback(timeouts.remove(Pair.create(replyTo, responseKey)));
		try {
			Message reply = Message.obtain(null, 3);
			// Setting the service messenger as replyTo lets the client send follow-up messages
			// back.
			reply.replyTo = messenger;
			Bundle bundle = new Bundle();
			bundle.putString("responseKey", responseKey);
			bundle.putBoolean("result", status);
			if (!status) {
				bundle.putString("errorMessage", errorMessage);
			}
			reply.setData(bundle);
			replyTo.send(reply);
		} catch (RemoteException e) {
			// Send failures are logged and not retried.
			log.warn("Message not recieved");
			Log.main.logException(e);
		}
	}

	/**
	 * Target we publish for clients to send messages to IncomingHandler.
	 */
	public final Messenger messenger = new Messenger(new IncomingHandler());
	/**
	 * Reassigned on each bind, and doSectionUpdate removes its observer from whichever file this
	 * holds.
	 */
	public RemoteWatchedFile feedsFile;

	@Override
	public IBinder onBind(@NonNull Intent intent) {
		feedsFile = FlipboardManager.instance.getWatchedFile("externalLibraryFeeds.json");
		return messenger.getBinder();
	}
}
