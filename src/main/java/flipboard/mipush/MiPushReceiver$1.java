package flipboard.mipush;

import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;

import flipboard.service.FlipboardManager;

/**
 * After registration, makes sure the device alias is the only one set, then registers it with the
 * server.
 */
class MiPushReceiver$1 implements Runnable {
                    final MiPushReceiver receiver;
                    final MiPushServiceManager manager;

                    MiPushReceiver$1(MiPushReceiver mipushreceiver, MiPushServiceManager pushServiceManager) {
                        this.receiver = mipushreceiver;
                        this.manager = pushServiceManager;
                    }

                    @Override
                    public void run() {
                        MiPushServiceManager pushServiceManager = this.manager;
                        String regId = this.receiver.regId;

                        String oldAlias = pushServiceManager.alias;
                        String xiaomiAlias = FlipboardManager.instance.getUdid();
                        // The alias list is reconciled only when no alias is known or it differs
                        // from the device alias.
                        if (TextUtils.isEmpty(oldAlias) || !xiaomiAlias.equals(oldAlias)) {
                            for (String alias : MiPushClient.getAllAlias(this.manager.getContext())) {
                                if (alias.equals(xiaomiAlias)) {
                                    this.manager.alias = alias;
                                    MiPushServiceManager.log.info("alias already set: %s", alias);
                                } else {
                                    // Any other alias is unset, so at most the device alias stays
                                    // set.
                                    MiPushClient.unsetAlias(this.manager.getContext(), alias, null);
                                    MiPushServiceManager.log.info("un-setting alias: %s", alias);
                                }
                            }
                            if (TextUtils.isEmpty(this.manager.alias)) {
                                MiPushServiceManager.log.info("setting alias: %s", xiaomiAlias);
                                MiPushClient.setAlias(this.manager.getContext(), xiaomiAlias, null);
                            }
                        }
                        // The server gets the alias with a "xiaomi_" prefix.
                        if (!TextUtils.isEmpty(this.manager.alias)) {
                            this.manager.registerAlias("xiaomi_" + this.manager.alias, FlipboardManager.instance.user);
                        }
                    }
                }
