package flipboard.mipush;

import flipboard.model.FlapObjectResult;
import flipboard.service.PushServiceManager;
import flipboard.service.User;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.Log;

/**
 * Result of unregistering the alias with the server; it only logs.
 */
class MiPushServiceManager$2 extends ObserverAdapter<FlapObjectResult> {
                        final MiPushServiceManager manager;
                        final User user;
                        final String service;

                        MiPushServiceManager$2(MiPushServiceManager mipushservicemanager, User user, String s) {
                            this.manager = mipushservicemanager;
                            this.user = user;
                            this.service = s;
                        }

                        @Override
                        public void onCompleted() {
                            PushServiceManager.log.info("Device unregistered on server: %s, %s", this.user, this.service);
                        }

                        /**
                         * A failure is only logged; the local alias has already been cleared
                         * before the call.
                         */
                        @Override
                        public void onError(Throwable throwable) {
                            Log.defaultLog.warning("unregisterNotification failed: %s", throwable);
                        }
                    }
