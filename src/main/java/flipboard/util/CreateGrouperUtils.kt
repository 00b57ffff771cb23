/*
 * Picks feed items and a page template to build one Group for a section. createGroup picks a
 * weight table by GetBestGroupType through one of the build...TemplateProbs methods and draws a
 * starting entry with pickWeightedTemplateIndex. It then walks forward through the table, filling
 * each template with items from selectItemsForTemplate or selectFeedItems; both filter through the
 * FeedItem quality checks, and selectItemsForTemplate also filters through matchesTemplate.
 * isAllBadPicture and hasGoodPictureItem test a list of items for picture quality. No state is
 * shared between calls, and every method works only on its arguments.
 */
package flipboard.util

import flipboard.gui.section.Group
import flipboard.model.FeedItem
import flipboard.model.SectionPageTemplate
import flipboard.model.SidebarGroup
import flipboard.service.Section
import java.util.Random

class CreateGrouperUtils(){

    companion object{

        private val logger = Log.create("CreateGrouperUtils", FlipboardUtil.isCdnLogEnabled())
        // 人工选图的场景， 无好图的组 / 全是三无图片的组
        fun selectFeedItems(items: List<FeedItem>?, size: Int,
                            realItems: List<FeedItem>? = null ) : ArrayList<FeedItem>?{

            // Fills up to size items in four passes of falling priority: bad or missing pictures,
            // then unknown-quality pictures, then good pictures, then any item that is not an
            // image, hashtag, video or vote post. Items in realItems are left out, and an item
            // already taken is not added twice. The first three passes also skip items that
            // isShowTop3OrTop2BigVPage flags; the last pass does not. The method returns as soon
            // as size is reached.
            val result: ArrayList<FeedItem>? = null
            // Example with size 2 and items [A bad, B good, C unknown]: the first pass takes A,
            // the second takes C and returns [A, C], so B is never reached.
            if((items?.size ?: 0) >= size){
                val resultList = ArrayList<FeedItem>()
                // 差图或无图
                items!!.forEach {
                    if(it.isShowTop3OrTop2BigVPage()){
                        return@forEach
                    }
                    if(it.isBadGraphOrNotHavePicture()){
                        // realItems holds items the caller already chose, as in createGroup's
                        // three-image case, so the same item is not used twice in one group.
                        if(realItems != null && realItems.contains(it)){
                            return@forEach
                        }
                        if(!resultList.contains(it)){
                            resultList.add(it)
                            if(resultList.size >= size ){
                                return resultList
                            }
                        }
                    }
                }
                // 遍历找未知质量的图
                items.forEach {
                    if(it.isShowTop3OrTop2BigVPage()){
                        return@forEach
                    }
                    if(it.isUnKnownPicture()){
                        if(realItems != null && realItems.contains(it))
                            return@forEach
                        if(!resultList.contains(it)){
                            resultList.add(it)
                            if(resultList.size >= size){
                                return resultList
                            }
                        }

                    }
                }

                items.forEach {
                    if(it.isShowTop3OrTop2BigVPage())
                        return@forEach
                    if(it.isGoodGraph()){
                        if(realItems != null && realItems.contains(it))
                            return@forEach
                        if(!resultList.contains(it)){
                            resultList.add(it)
                            if(resultList.size >= size){
                                return resultList
                            }
                        }
                    }
                }
                // 其他类型的帖子
                items.forEach {
                    if(it.isImagePostType() || it.isHashTagType() || it.isVideoPostType() || it.isVotePostType()){
                        return@forEach
                    }
                    if(realItems != null && realItems.contains(it)){
                        return@forEach
                    }
                    if(!resultList.contains(it)){
                        resultList.add(it)
                        if(resultList.size >= size){
                            return resultList
                        }
                    }
                }
            }
            // Reached when items is null, shorter than size, or the passes gathered fewer than
            // size items; any partial list is dropped and null is returned.
            return result
        }

        // 建立无好图的组合的文章偏好模板
        fun buildBadPictureTemplateProbs(sectionPageTemplates: List<SectionPageTemplate>) : ArrayList<SectionPageTemplateProb>{
            // Only the first template named "Party of 4" gets an entry, with weight 30; if none is
            // in the list the table is empty and createGroup returns null.
            val sectionPageTemplateProbs = ArrayList<SectionPageTemplateProb>()

            for(template in sectionPageTemplates){
                if(template.name == "Party of 4"){
                    sectionPageTemplateProbs.add(SectionPageTemplateProb(template,30))
                    break
                }
            }
            return sectionPageTemplateProbs
        }

        fun createGroup(section: Section, sidebarGroup: SidebarGroup?, items: List<FeedItem>?,
                        eligibleTemplates: List<SectionPageTemplate>, getBestGroupType : GetBestGroupType) : Group?{
            // 根据当前的选品类型大概建立模板的概率
            val sectionPageTemplateProbs = when(getBestGroupType) {
                GetBestGroupType.TYPE_HAS_GOOD_PICTURE_GROUP -> buildGoodPictureTemplateProbs(eligibleTemplates)
                GetBestGroupType.TYPE_ALL_BAD_PICTURE_GROUP -> buildBadPictureTemplateProbs(eligibleTemplates)
                else -> buildDefaultTemplateProbs(eligibleTemplates)
            }
            // 随机产生最终合适的模板
            // With no eligible template there is nothing to pick and no group is made.
            var start = if (sectionPageTemplateProbs.isEmpty()) 0 else pickWeightedTemplateIndex(sectionPageTemplateProbs)
            val end = sectionPageTemplateProbs.size
            // Walks forward from the drawn entry: if that template cannot be filled, later entries
            // are tried in list order, never earlier ones, and null comes back when none succeeds.
            // Example with all five default entries and index 3 drawn: the non-immersive
            // three-image entry is tried, then Party of 4, then null.
            while (start < end){
                val sectionPageTemplate = sectionPageTemplateProbs[start].sectionPageTemplate
                // 建立备用模板
                if(sectionPageTemplate.name == "Backup"){
                    // One item whose layout suits this template is enough; when none is found the
                    // loop moves on to the next entry.
                    var backUpResultList = selectItemsForTemplate(items,1,sectionPageTemplate)
                    // 用备用模板
                    if(isNotNullOrEmpty(backUpResultList)){
                        return Group(
                                section,
                                sectionPageTemplate,
                                backUpResultList,
                                sidebarGroup)
                    }
                }else if(sectionPageTemplate.name == "Backup Half Picture"){
                    // 备用图文介绍
                    var backUpResultList = selectItemsForTemplate(items,1,sectionPageTemplate)
                    // 用备用模板
                    if(isNotNullOrEmpty(backUpResultList)){
                        return Group(
                                section,
                                sectionPageTemplate,
                                backUpResultList,
                                sidebarGroup)
                    }
                }else if(sectionPageTemplate.isTop3() || sectionPageTemplate.isTop3NotImmersive()) {
                    // 三图一模板
                    var items1 = selectItemsForTemplate(items, 1, sectionPageTemplate)
                    // The two extra items come from selectFeedItems with items1 as realItems, so
                    // the lead item is not repeated, and the group holds three items.
                    var items2 = selectFeedItems(items, 2,  items1 )
                    if(isNotNullOrEmpty(items1) && isNotNullOrEmpty(items2)) {
                        // items1 is the list selectItemsForTemplate built for this call, so
                        // appending to it leaves the caller's items untouched.
                        items1!!.addAll(items2!!)
                        return Group(section,
                                sectionPageTemplate,
                                items1,
                                sidebarGroup)
                    }

                }else if(sectionPageTemplate.name == "Party of 4") {
                    // 人工选4张比较一般的图
                    var furItems = selectFeedItems(items,4)
                    // Party of 4 takes four items in selectFeedItems' priority order, with no
                    // matchesTemplate check.
                    if(isNotNullOrEmpty(furItems))
                        return Group(section,
                                sectionPageTemplate,
                                furItems,
                                sidebarGroup)
                }
                start++
            }
            return null
        }

        // 选择满足需求的图片将其絮凝成一个模板
        fun selectItemsForTemplate( items: List<FeedItem>?, size:Int, sectionPageTemplate:SectionPageTemplate) : ArrayList<FeedItem>?{
            // Same null and size rules as selectFeedItems, but with only two passes: good items
            // with a picture, then unknown-quality items with a picture. Each item is kept only if
            // matchesTemplate accepts it for this template. There is no duplicate check between
            // the passes, and finding fewer than size matches gives null.
            if((items?.size ?: 0 )>= size){
                var resultList = ArrayList<FeedItem>()
                // 好图
                items!!.forEach{
                    if(it.isGoodGraphAndIsHavePicture()){
                        // 此处筛选当前模板可以接受的类型
                        if(matchesTemplate(it,sectionPageTemplate)){
                            resultList.add(it)
                            if(resultList.size >= size){
                                return resultList
                            }
                        }
                    }
                }
                // 质量未知但有图片的图
                items!!.forEach{
                    if(it.isUnKnownAndHavePicture()){
                        // 此处筛选当前模板可以接受的类型
                        if(matchesTemplate(it,sectionPageTemplate)){
                            resultList.add(it)
                            if(resultList.size >= size){
                                return resultList
                            }
                        }
                    }
                }
            }
            return null
        }

        fun buildGoodPictureTemplateProbs(sectionPageTemplates: List<SectionPageTemplate>) : ArrayList<SectionPageTemplateProb>{
            // Each loop keeps only the first matching template, so the table has at most five
            // entries in a fixed order, which createGroup's forward walk relies on. The weights
            // are 35, 35, 15, 15 and 0. While any other entry has weight, the zero-weight
            // four-image entry is never drawn, but the walk can still reach it.
            val sectionPageTemplateProbs = ArrayList<SectionPageTemplateProb>()
            // 建立备用模板
            for(template in sectionPageTemplates){
                if(template.isBackUp()){
                    sectionPageTemplateProbs.add(SectionPageTemplateProb(template,35))
                    break
                }
            }
            // 建立备用模板1-3图文
            for(template in sectionPageTemplates){
                if(template.isBackUpBackupHalfPicture()){
                    sectionPageTemplateProbs.add(SectionPageTemplateProb(template,35))
                    break
                }
            }
            // 建立三图一组组合
            for(template in sectionPageTemplates){
                if(template.isTop3()){
                    sectionPageTemplateProbs.add(SectionPageTemplateProb(template,15))
                    break
                }
            }
            // 建立三图一组组合，不带沉浸
            for(template in sectionPageTemplates){
                if(template.isTop3NotImmersive()){
                    sectionPageTemplateProbs.add(SectionPageTemplateProb(template,15))
                    break
                }
            }
            // 建立四张非优质图的组合
            for(template in sectionPageTemplates){
                if(template.isPartyOf4()){
                    sectionPageTemplateProbs.add(SectionPageTemplateProb(template,0))
                    break
                }
            }
            return sectionPageTemplateProbs
        }

        fun buildDefaultTemplateProbs(sectionPageTemplates: List<SectionPageTemplate>) : ArrayList<SectionPageTemplateProb>{
            // Same order as the good-picture table, but templates are matched by name and every
            // entry gets weight 20.
            val sectionPageTemplateProbs = ArrayList<SectionPageTemplateProb>()
            // 建立备用模板
            for(template in sectionPageTemplates){
                if(template.name == "Backup"){
                    sectionPageTemplateProbs.add(SectionPageTemplateProb(template,20))
                    break
                }
            }
            // 建立备用模板1-3图文
            for(template in sectionPageTemplates){
                if(template.name == "Backup Half Picture"){
                    sectionPageTemplateProbs.add(SectionPageTemplateProb(template,20))
                    break
                }
            }
            // 建立三图一组组合
            for(template in sectionPageTemplates){
                if(template.isTop3()){
                    sectionPageTemplateProbs.add(SectionPageTemplateProb(template,20))
                    break
                }
            }
            // 建立三图一组组合，不带沉浸
            for(template in sectionPageTemplates){
                if(template.isTop3NotImmersive()){
                    sectionPageTemplateProbs.add(SectionPageTemplateProb(template,20))
                    break
                }
            }
            // 建立四张非优质图的组合
            for(template in sectionPageTemplates){
                if(template.name == "Party of 4"){
                    sectionPageTemplateProbs.add(SectionPageTemplateProb(template,20))
                    break
                }
            }
            return sectionPageTemplateProbs
        }


        // 生成一个权重范围内的随机值
        fun pickWeightedTemplateIndex(teplates: ArrayList<SectionPageTemplateProb>) : Int{
            // nextInt requires a positive bound, so an empty list or all-zero weights picks index 0.
            var sumProbability = 0
            for(teplate in teplates){
                sumProbability = sumProbability + teplate.probability
            }

            if(sumProbability <= 0){
                return 0
            }
            // random falls in 0 until the sum, and each entry spans from the running total before
            // it to the running total after it; the first span containing random wins. Example
            // with weights 35, 35, 15, 15, 0: random 50 is outside 0..35, lies inside 35..70, and
            // gives index 1.
            var random = Random().nextInt(sumProbability)
            var size = teplates.size
            var distance = 0
            for(index in 0 until size){
                val teplate = teplates[index]
                val lastDistance = distance
                distance += teplate.probability
                if(lastDistance <= random && distance >= random){
                    return index
                }
            }
            return 0
        }

        fun isAllBadPicture(items: List<FeedItem>?):Boolean{
            // A null or empty list counts as all bad and gives true; one item that is not bad or
            // missing a picture makes it false.
            if(isNotNullOrEmpty(items)){
                items!!.forEach {
                    if(!it.isBadGraphOrNotHavePicture()){
                        return false
                    }
                }
            }
            return true
        }

        fun hasGoodPictureItem(items: List<FeedItem>?) : Boolean{
            // True for the first good item with a picture that isShowTop3OrTop2BigVPage does not
            // flag; a null or empty list, or one with only flagged items, gives false.
            if(isNotNullOrEmpty(items)){
                items!!.forEach {
                    if(it.isGoodGraphAndIsHavePicture()){
                        if(it.isShowTop3OrTop2BigVPage()){
                            return@forEach
                        }
                        return true
                    }
                }
            }
            return false
        }

        fun matchesTemplate(item: FeedItem,sectionPageTemplate: SectionPageTemplate):Boolean{
            // The checks run in this order, and the first template predicate that holds decides
            // which item layout is required. A template matching none of them accepts no item, so
            // selectItemsForTemplate returns null for it.
            if(sectionPageTemplate.isBackUp()){
                return item.isOneItemFullPicture()
            }else if(sectionPageTemplate.isBackUpBackupHalfPicture()){
                return item.isOneItemHalfPicture()
            }else if(sectionPageTemplate.isTop3()){
                return item.isThreeItemFirstHalfPictureImmersion()
            }else if(sectionPageTemplate.isPartyOf4()){
                return item.isItemSmallFlowInformation()
            }else if(sectionPageTemplate.isTop3NotImmersive()) {
               return item.isThreeItemFirstHalfPictureNotImmersionChangePicQualityFactor()
            }
            return false
        }
    }

}
