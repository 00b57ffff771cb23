/*
 * Holds the child views of one feed-item notification row; they are looked up once at inflation
 * and kept as the row's tag, so recycled rows skip findViewById.
 */
package flipboard.gui.notifications;

import android.widget.ImageView;
import android.widget.LinearLayout;

import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLTextView;

class NotificationsAdapter$ViewHolderNotification {
        ImageView avatarView;
        FLTextIntf textView;
        FLTextIntf dateView;
        FLMediaView mediaView;
        LinearLayout replyContainer;
        FLTextView replyTextView;
        ImageView replyImageView;

        NotificationsAdapter$ViewHolderNotification() {
        }
    }
