/*
 * Holds a user profile that can pass between Android components as a Parcel and can also be
 * Java-serialized. The secondary constructor reads the fields in the same order that writeToParcel
 * writes them. Each list is written as a count followed by that many elements. The nested Badge
 * class follows the same pattern and hands its payload to BadgeData. isMySelf checks this profile
 * against the signed-in user held by FlipboardManager.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable
import flipboard.model.userstatus.BaseUserStatusInterface
import flipboard.service.FlipboardManager
import java.io.Serializable

data class User(
  val decorations: ArrayList<Decoration> = arrayListOf(),
  val description: String? = "",
  val displayName: String = "",
  val followersCount: Int = 0,
  val followObjectCount: Int = 0,
  val fscore: Int = 0,
  val imageUrl: String = "",
  val introduction: String? = "",
  val likesCount: Int = 0,
  val screenName: String = "",
  val statusesCount: Int = 0,
  val userid: String = "",
  val verifiedType: String? = "",
  val hostIntroduction1: String? = "",
  val hostIntroduction2: String? = "",
  val hostIntroduction3: String? = "",
  var isFollowing: Boolean = false,
  val isIntroducer: Boolean = false,
  var accountCreatedBetweenDays: Int = 0,
  var followCount: Int = 0,
  var activeHashtags: ArrayList<Hashtag> = arrayListOf(),
  var taglist: ArrayList<String> = arrayListOf(),
  val badges: List<Badge> = arrayListOf(),
  val isPublisher: Boolean = false,
  val profileBackgroundImage: String? = ""
) : Parcelable, Serializable, BaseUserStatusInterface {
  /**
   * Reads must match the write order in writeToParcel exactly; reordering or adding a field on one
   * side only shifts every later read. The !! on displayName, imageUrl, screenName and userid
   * throws if a null string was written for them.
   */
  constructor(parcel: Parcel) : this(
    arrayListOf<Decoration>().apply {
      val list = mutableListOf<Decoration>()
      parcel.readInt().let {
        repeat(it) {
          // A null result is skipped, so the rebuilt list can be shorter than the count that was
          // written.
          parcel.readParcelable<Decoration>(User::class.java.classLoader)?.let { decoration ->
            list.add(decoration)
          }
        }
      }
      addAll(list)
    },
    parcel.readString(),
    parcel.readString()!!,
    parcel.readInt(),
    parcel.readInt(),
    parcel.readInt(),
    parcel.readString()!!,
    parcel.readString(),
    parcel.readInt(),
    parcel.readString()!!,
    parcel.readInt(),
    parcel.readString()!!,
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readInt() != 0,
    parcel.readInt() != 0,
    parcel.readInt(),
    parcel.readInt(),
    arrayListOf<Hashtag>().apply {
      val list = mutableListOf<Hashtag>()
      parcel.readInt().let {
        repeat(it) {
          // Hashtags are read straight through CREATOR with no class name, which matches
          // writeToParcel calling Hashtag.writeToParcel directly.
          list.add(Hashtag.CREATOR.createFromParcel(parcel))
        }
      }
      addAll(list)
    },
    arrayListOf<String>().apply {
      val list = mutableListOf<String>()
      parcel.readInt().let {
        repeat(it) {
          // A null string read here is stored as an empty string, so taglist never holds null.
          list.add(parcel.readString() ?: "")
        }
      }
      addAll(list)
    },
    mutableListOf<Badge>().apply {
      val list = mutableListOf<Badge>()
      parcel.readInt().let {
        repeat(it) {
          list.add(Badge.CREATOR.createFromParcel(parcel))
        }
      }
      addAll(list)
    },
    parcel.readInt() != 0,
    parcel.readString()
  )

  /**
   * Writes the fields in the exact order the Parcel constructor reads them back.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // The count goes first so the reader knows how many elements follow. For example, two
    // decorations write 2 and then two parcelables.
    parcel.writeInt(decorations.size)
    decorations.forEach {
      parcel.writeParcelable(it, flags)
    }
    parcel.writeString(description)
    parcel.writeString(displayName)
    parcel.writeInt(followersCount)
    parcel.writeInt(followObjectCount)
    parcel.writeInt(fscore)
    parcel.writeString(imageUrl)
    parcel.writeString(introduction)
    parcel.writeInt(likesCount)
    parcel.writeString(screenName)
    parcel.writeInt(statusesCount)
    parcel.writeString(userid)
    parcel.writeString(verifiedType)
    parcel.writeString(hostIntroduction1)
    parcel.writeString(hostIntroduction2)
    parcel.writeString(hostIntroduction3)
    // Booleans are written as 1 or 0 and read back with != 0.
    parcel.writeInt(if (isFollowing) 1 else 0)
    parcel.writeInt(if (isIntroducer) 1 else 0)
    parcel.writeInt(accountCreatedBetweenDays)
    parcel.writeInt(followCount)
    parcel.writeInt(activeHashtags.size)
    activeHashtags.forEach {
      it.writeToParcel(parcel, 0)
    }
    parcel.writeInt(taglist.size)
    taglist.forEach {
      parcel.writeString(it)
    }
    parcel.writeInt(badges.size)
    badges.forEach {
      it.writeToParcel(parcel, 0)
    }
    parcel.writeInt(if (isPublisher) 1 else 0)
    parcel.writeString(profileBackgroundImage)
  }

  override fun describeContents(): Int {
    return 0
  }

  data class Badge(
    val id: String? = "",
    var show: Boolean = false,
    var data: BadgeData
  ) : Parcelable {
    /**
     * Reads id, then the show flag, then BadgeData, mirroring writeToParcel below.
     */
    constructor(parcel: Parcel) : this(
      parcel.readString(),
      parcel.readInt() != 0,
      BadgeData.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(id)
      parcel.writeInt(if (show) 1 else 0)
      data.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
      return 0
    }

    /**
     * The Parcelable machinery looks up this CREATOR to rebuild a Badge from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Badge> {
      override fun createFromParcel(parcel: Parcel): Badge {
        return Badge(parcel)
      }

      override fun newArray(size: Int): Array<Badge?> {
        return arrayOfNulls(size)
      }
    }
  }

  /**
   * Returns true only when userid equals the uid of the current FlipboardManager user.
   */
  fun isMySelf(): Boolean {
    val user = FlipboardManager.instance.user
    return userid.equals(user.uid)
  }

  fun isVip(): Boolean {
    // Calling equals on the literal means a null verifiedType simply yields false instead of
    // throwing.
    return "vip".equals(verifiedType)
  }

  /**
   * This CREATOR is what Parcel uses to rebuild a User, through the Parcel constructor.
   */
  companion object CREATOR : Parcelable.Creator<User> {
    override fun createFromParcel(parcel: Parcel): User {
      return User(parcel)
    }

    override fun newArray(size: Int): Array<User?> {
      return arrayOfNulls(size)
    }
  }
}
