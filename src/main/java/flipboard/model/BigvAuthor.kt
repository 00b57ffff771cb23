/*
 * Carries an author's profile fields and an optional badge list across an Android Parcel.
 * writeToParcel and Creator.createFromParcel must keep the same field order. The badge list is
 * preceded by a presence flag and a count, so a null list and an empty list stay distinct after
 * reading.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

data class BigvAuthor(
    // 作者的昵称
    val authorDisplayName: String?="",
    // 作者头像
    val authorImage: String?="",
    // 简介
    val desc:String?="",
    // 标签
    var userTags: List<String>?,
    // userId
    val userid:String?="",
    // 认证类型
    val verifiedType:String?="",
    val badges: List<User.Badge>?=null,
):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeString(authorDisplayName)
        parcel.writeString(authorImage)
        parcel.writeString(desc)
        parcel.writeStringList(userTags)
        parcel.writeString(userid)
        parcel.writeString(verifiedType)
        // Layout is flag 1, then the size, then each badge's own parcel data, while flag 0 alone
        // means null. An empty list writes 1 and then 0.
        if(badges!=null){
            parcel.writeInt(1)
            parcel.writeInt(badges.size)
            badges.forEach {
                it.writeToParcel(parcel,0)
            }
        }else{
            parcel.writeInt(0)
        }
    }
    class Creator: Parcelable.Creator<BigvAuthor>{
        override fun createFromParcel(parcel: Parcel): BigvAuthor {
            val authorDisplayName = parcel.readString()
            val authorImage = parcel.readString()
            val desc = parcel.readString()
            // createStringArrayList pairs with writeStringList above, so a null tags list is
            // written and read back as null.
            val userTags = parcel.createStringArrayList()
            val userid = parcel.readString()
            val verifiedType = parcel.readString()
            val badges = if(parcel.readInt()!=0){
                val size = parcel.readInt()
                val tmpBadges = ArrayList<User.Badge>(size)
                // Counts down from the stored size, so size 3 reads three badges. Each badge is
                // read with User.Badge.CREATOR, which must consume exactly what
                // Badge.writeToParcel wrote.
                var loop = size
                while (loop !=0){
                    tmpBadges.add(User.Badge.CREATOR.createFromParcel(parcel))
                    loop--
                }
                tmpBadges
            }else{
                null
            }
            return BigvAuthor(authorDisplayName,authorImage,desc,userTags,userid,verifiedType,badges)

        }

        override fun newArray(size: Int): Array<BigvAuthor?> {
            return arrayOfNulls(size)
        }
    }
    companion object{
        @JvmField
        val CREATOR = Creator()
    }
}
