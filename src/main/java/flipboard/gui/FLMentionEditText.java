/*
 * An edit text for comments that turns @-mentions into tokens. When service is "flipboard", each
 * edit looks for an @word just before the cursor. It searches people through FlapClient, merges in
 * matching authors of comments on itemReplyingTo, and shows the combined list in searchAdapter's
 * drop-down. Tokens are SearchResultItem objects, added by addMention or picked from the
 * drop-down, and each is stored in the text behind a split character. getMentions and
 * getStrippedText swap each split character plus searchTerm for the item's title. init runs from
 * the constructor and creates searchAdapter only when attributes are given, and setSearchResults
 * depends on that adapter.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.MultiAutoCompleteTextView;

import androidx.annotation.NonNull;

import com.tokenautocomplete.TokenCompleteTextView;

import flipboard.cn.R;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.model.MentionLink;
import flipboard.model.ProfileSearchResult;
import flipboard.model.SearchResultItem;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class FLMentionEditText extends TokenCompleteTextView {

    public SearchListAdapter searchAdapter;

    public String service;
    public FeedItem itemReplyingTo;
    public static Pattern mentionPattern = Pattern.compile(".*(@[a-zA-Z0-9]+)$");

    public FLMentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    public View getViewForObject(Object object) {
        // Each token is drawn as "@" plus the item's title in brand red; the object must be a
        // SearchResultItem.
        FLStaticTextView tv = new FLStaticTextView(getContext());
        tv.setTextColor(getResources().getColor(R.color.brand_red));
        tv.setText("@" + ((SearchResultItem) object).title);
        return tv;
    }

    @Override
    public Object defaultObject(String text) {
        // Returns no object, so this method never turns bare typed text into a token.
        return null;
    }

    public void addMention(String userid, String searchTerm) {
        // The typed term doubles as the title, so getMentions puts the same text back in place of
        // the split character and term.
        SearchResultItem mentionTag = new SearchResultItem();
        mentionTag.searchTerm = searchTerm;
        mentionTag.title = searchTerm;
        mentionTag.userid = userid;
        addObject(mentionTag, searchTerm);
    }

    /**
     * @return Details on authors of comments on the item being replied to that match the search text.
     */
    public Observable<SearchResultItem> findCommentaryAuthors(final String stringInProgress) {
        if (itemReplyingTo != null && itemReplyingTo.commentary != null && itemReplyingTo.commentary.commentary != null) {
            // Drops the leading @ before matching, so "@Jo" searches for "Jo".
            final String query = stringInProgress.substring(1, stringInProgress.length());
            final int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.author_icon_size);
            return Observable.from(itemReplyingTo.commentary.commentary)
                    .filter(new Func1<Commentary, Boolean>() {
                        @Override
                        public Boolean call(Commentary commentary) {
                            // Only entries of type "comment" whose display name contains the
                            // query, ignoring case, pass; "jo" matches "John".
                            return "comment".equals(commentary.type) && commentary.authorDisplayName != null && commentary.authorDisplayName.toLowerCase().contains(query.toLowerCase());
                        }
                    })
                    .map(new Func1<Commentary, SearchResultItem>() {
                        @Override
                        public SearchResultItem call(Commentary commentary) {
                            SearchResultItem item = new SearchResultItem();
                            item.userid = commentary.userid;
                            item.title = commentary.authorDisplayName;
                            // Built as a profile result labelled with the reply string, with the
                            // avatar URL sized for a square author icon when an image exists.
                            item.feedType = SearchResultItem.FEED_TYPE_PROFILE;
                            item.excerptText = getResources().getString(R.string.reply_button);
                            if (commentary.authorImage != null) {
                                item.imageURL = commentary.authorImage.getBestFitUrl(dimensionPixelSize, dimensionPixelSize);
                            }
                            return item;
                        }
                    });
        }
        // Without an item, a commentary or a comment list, this adds nothing to the merged search.
        return Observable.empty();
    }

    public void init(Context context, AttributeSet attrs) {
        AndroidUtil.configurePaint(context, getPaint());

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontText);
            // Font name comes from the first FontText attribute. When it is absent, the raw
            // android:textStyle value decides: "0x1" or "0x3" picks bold, anything else normal.
            String fontName = a.getString(0);

            if (fontName == null) {
                String textStyle = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
                if (textStyle != null && (textStyle.equals("0x1") || textStyle.equals("0x3"))) { // Values are bold and italic|bold
                    fontName = "bold";
                } else {
                    fontName = "normal";
                }
            }
            // The typeface lookup is skipped in the layout editor preview.
            if (!isInEditMode()) {
                Typeface face = FlipboardManager.instance.getTypefaceByName(fontName);
                setTypeface(face);
            }

            String max_length = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "inputType");
            // The raw android:inputType value is decoded, which accepts the hex form, and the text
            // class is always added; with no attribute the input type is plain text.
            int inputType = (max_length == null) ? 0 : Integer.decode(max_length);
            inputType |= EditorInfo.TYPE_CLASS_TEXT;
            setInputType(inputType);
            // The attribute array is recycled only after every read from it.
            a.recycle();

            searchAdapter = new SearchListAdapter(getContext());
            setAdapter(searchAdapter);
        }

        addTextChangedListener(new FLTextWatcherAdapter() {
            private CharSequence lastText;

            @Override
            public void afterTextChanged(final Editable s) {
                if (service != null && service.equals("flipboard")) {
                    // Only the text before the cursor is matched, so an @word counts only when the
                    // cursor sits right after it.
                    lastText = getText().subSequence(0, getSelectionEnd());
                    Matcher matcher = mentionPattern.matcher(lastText);
                    if (matcher.matches()) {
                        // Hide the search results while we get the new ones
                        if (!isPopupShowing()) {
                            setSearchResults(null);
                        }

                        final String searchString = matcher.group(1);
                        final CharSequence sequence = lastText;

                        // Server results and commenter matches are merged and cut to one item per
                        // userid, keeping the first to arrive. Each is tagged with the typed @word
                        // and delivered as one list on the main thread once both sources finish.
                        FlapClient.getPeopleToMention2(searchString)
                                .flatMap(new Func1<ProfileSearchResult, Observable<SearchResultItem>>() {
                                    @Override
                                    public Observable<SearchResultItem> call(ProfileSearchResult profileSearchResult) {
                                        return Observable.from(profileSearchResult.searchResultItems);
                                    }
                                })
                                .mergeWith(findCommentaryAuthors(searchString))
                                .distinct(new Func1<SearchResultItem, String>() {
                                    @Override
                                    public String call(SearchResultItem searchResultItem) {
                                        return searchResultItem.userid;
                                    }
                                })
                                .doOnNext(new Action1<SearchResultItem>() {
                                    @Override
                                    public void call(SearchResultItem searchResultItem) {
                                        searchResultItem.searchTerm = searchString;
                                    }
                                })
                                .toList()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<List<SearchResultItem>>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // A failed search closes the drop-down rather than leaving
                                        // old results up.
                                        e.printStackTrace();
                                        dismissDropDown();
                                    }

                                    @Override
                                    public void onNext(List<SearchResultItem> searchResultItems) {
                                        // Results are applied only while lastText still equals the
                                        // text this search began with, so a reply for an older
                                        // keystroke is dropped, such as "@j" arriving after "@jo"
                                        // was typed.
                                        if (sequence.equals(lastText)) {
                                            setSearchResults(searchResultItems);
                                        }
                                    }
                                });
                    }
                }
            }
        });

        performBestGuess(false);
        // This character separates tokens in the text; getMentions and getStrippedText search for
        // the same character, so all three must stay in sync.
        final char SPLIT_CHARACTER = '\u26A1';
        setSplitChar(SPLIT_CHARACTER);

        setDeletionStyle(TokenDeleteStyle.PartialCompletion);

        setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
            @Override
            public int findTokenStart(@NonNull CharSequence text, int cursor) {

                // go back to the last @ to see where the mention search-text starts
                int i = cursor - 1;
                // Walks back from the cursor to the nearest @; e.g. "hi @jo" with cursor 6 stops
                // at 3, and with no @ it stops at 0, so the whole text is the token.
                while (i > 0 && text.charAt(i) != '@') {
                    i--;
                }

                return i;
            }

            @Override
            public int findTokenEnd(@NonNull CharSequence text, int cursor) {
                // A token always ends at the cursor, and terminateToken adds a trailing space
                // after the chosen item.
                return cursor;
            }

            @Override
            public CharSequence terminateToken(@NonNull CharSequence text) {
                return text + " ";
            }
        });

        setLongClickable(true);
    }

    public List<MentionLink> getMentions() {
        // Ranges are counted in the trimmed text, unlike getStrippedText, which keeps outer
        // whitespace.
        String myString = getText().toString().trim();

        List<SearchResultItem> objects = (List<SearchResultItem>) getObjects();
        List<MentionLink> mentions = new ArrayList<>(objects.size());
        for (SearchResultItem item : objects) {
            String searchString = "\u26A1" + item.searchTerm;
            // Each item is looked up in the text as already rewritten for earlier items, so its
            // index holds in the rewritten text; every copy of the split character plus term is
            // replaced.
            int index = myString.indexOf(searchString);
            //replace search text with actual name
            myString = myString.replace(searchString, item.title);

            // e.g. "hi " plus the split character plus "jo", with title "John", gives index 3,
            // text "hi John" and range [3, 7].
            int[] range = new int[]{index, index + item.title.length()};
            // Drops mentions that were not found, or that would run past the end of the trimmed
            // text.
            if (range[0] >= 0 && range[1] <= myString.length()) {
                mentions.add(new MentionLink(item.userid, range));
            }
        }
        return mentions;
    }

    /**
     * @return The text of the object, stripped of the search terms
     */
    public String getStrippedText() {
        String myString = getText().toString();
        // Same replacement as getMentions but over the untrimmed text; each object is assumed to
        // be a SearchResultItem.
        for (SearchResultItem item : (List<SearchResultItem>) getObjects()) {
            String searchString = "\u26A1" + item.searchTerm;
            myString = myString.replace(searchString, item.title);
        }
        return myString;
    }

    public void setSearchResults(List<SearchResultItem> searchResults) {
        // Empties the drop-down list before showing it; the watcher passes null while a search is
        // pending.
        searchAdapter.clearItems();
        if (searchResults == null) {
            SearchResultItem loadingItem = new SearchResultItem();
            loadingItem.feedType = SearchResultItem.FEED_TYPE_LOADING;
        }

        showDropDown();
    }

    /** Drops the mentions added so far; the typed text is left to the caller. */
    public void resetMentions() {
        clear();
    }

    /** Starts a fresh reply: drops the text and mentions so far, then shows the keyboard on it. */
    public void startReply() {
        resetMentions();
        setText("");
        AndroidUtil.showSoftKeyboard(getContext(), this, 0);
    }

    public FeedItem getItemReplyingTo() {
        return itemReplyingTo;
    }

    public void setItemReplyingTo(FeedItem itemReplyingTo) {
        // The item set here supplies the commenters that findCommentaryAuthors matches.
        this.itemReplyingTo = itemReplyingTo;
    }

    public void setService(String service) {
        // Mention search runs only while this equals "flipboard".
        this.service = service;
    }
}
