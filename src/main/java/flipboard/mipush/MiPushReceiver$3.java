package flipboard.mipush;

/**
 * After unset-alias, clears the manager's alias only if it is the one just removed.
 */
class MiPushReceiver$3 implements Runnable {
                    final MiPushReceiver receiver;
                    final MiPushServiceManager manager;

                    MiPushReceiver$3(MiPushReceiver mipushreceiver, MiPushServiceManager pushServiceManager) {
                        this.receiver = mipushreceiver;
                        this.manager = pushServiceManager;
                    }

                    @Override
                    public void run() {
                        String alias = this.receiver.alias;
                        if (alias != null && alias.equals(this.manager.alias)) {
                            this.manager.alias = null;
                        }
                    }
                }
