package flipboard.mipush;

import flipboard.service.FlipboardManager;

/**
 * After set-alias succeeds, records the alias and registers it with the server.
 */
class MiPushReceiver$2 implements Runnable {
                    final MiPushReceiver receiver;
                    final MiPushServiceManager manager;

                    MiPushReceiver$2(MiPushReceiver mipushreceiver, MiPushServiceManager pushServiceManager) {
                        this.receiver = mipushreceiver;
                        this.manager = pushServiceManager;
                    }

                    @Override
                    public void run() {
                        this.manager.alias = this.receiver.alias;
                        // A null alias would be sent as "xiaomi_null".
                        this.manager.registerAlias("xiaomi_" + this.manager.alias, FlipboardManager.instance.user);
                    }
                }
