package flipboard.cn;

/**
 * 资源 ID 索引类
 */
public final class R {
    private R() {}

    /**
     * 颜色资源
     */
    public static final class color {
        private color() {}
        public static int ic_launcher_background = 0x7f06004e;
        public static int black = 0x7f060021;
        public static int purple_200 = 0x7f060065;
        public static int purple_500 = 0x7f060066;
        public static int purple_700 = 0x7f060067;
        public static int teal_200 = 0x7f060074;
        public static int teal_700 = 0x7f060075;
        public static int white = 0x7f06007d;
    }

    /**
     * 图片资源
     */
    public static final class drawable {
        private drawable() {}
        public static int ic_ad_app = 0x7f0800b8;
        public static int ic_ad_app_white = 0x7f0800b9;
        public static int ic_ad_dark = 0x7f0800ba;
        public static int ic_ad_go_arrow = 0x7f0800bb;
        public static int ic_ad_light = 0x7f0800bc;
        public static int ic_ad_splash_audio_mute = 0x7f0800bd;
        public static int ic_ad_splash_audio_sound = 0x7f0800be;
        public static int ic_ad_text_flag = 0x7f0800bf;
        public static int ic_add_media = 0x7f0800c0;
        public static int ic_app = 0x7f0800c1;
        public static int ic_arrow_top = 0x7f0800c2;
        public static int ic_article_copy = 0x7f0800c3;
        public static int ic_audio_play_arrow = 0x7f0800c4;
        public static int ic_back_black = 0x7f0800c5;
        public static int ic_chevron_left_24 = 0x7f0800cc;
        public static int ic_chevron_right_24 = 0x7f0800cd;
        public static int ic_collect = 0x7f0800ce;
        public static int ic_comic = 0x7f0800cf;
        public static int ic_comment = 0x7f0800d0;
        public static int ic_comment_like = 0x7f0800d1;
        public static int ic_comment_liked = 0x7f0800d2;
        public static int ic_debate_item_finished = 0x7f0800d3;
        public static int ic_debate_item_hot_comment = 0x7f0800d4;
        public static int ic_debate_item_link_arrow = 0x7f0800d5;
        public static int ic_debate_link = 0x7f0800d6;
        public static int ic_debate_record_number = 0x7f0800d7;
        public static int ic_debate_tag = 0x7f0800d8;
        public static int ic_debate_tick_off = 0x7f0800d9;
        public static int ic_download = 0x7f0800da;
        public static int ic_feed_cover_story = 0x7f0800db;
        public static int ic_hashtag_comment = 0x7f0800dc;
        public static int ic_hashtag_share = 0x7f0800dd;
        public static int ic_launcher_background = 0x7f0800de;
        public static int ic_launcher_foreground = 0x7f0800df;
        public static int ic_like = 0x7f0800e0;
        public static int ic_loading = 0x7f0800e1;
        public static int ic_more = 0x7f0800e2;
        public static int ic_my_follow = 0x7f0800e3;
        public static int ic_phone = 0x7f0800e4;
        public static int ic_profile_default = 0x7f0800e5;
        public static int ic_qq = 0x7f0800e6;
        public static int ic_search = 0x7f0800e7;
        public static int ic_share = 0x7f0800e8;
        public static int ic_share_black = 0x7f0800e9;
        public static int ic_share_link = 0x7f0800ea;
        public static int ic_share_qq = 0x7f0800eb;
        public static int ic_share_save = 0x7f0800ec;
        public static int ic_share_wechat = 0x7f0800ed;
        public static int ic_share_wechat_circle = 0x7f0800ee;
        public static int ic_share_white = 0x7f0800ef;
        public static int ic_splash_icon = 0x7f0800f0;
        public static int ic_stories_red = 0x7f0800f1;
        public static int ic_text_size_adjust = 0x7f0800f2;
        public static int ic_toc_add = 0x7f0800f3;
        public static int ic_toolbar_like = 0x7f0800f4;
        public static int ic_toolbar_liked = 0x7f0800f5;
        public static int ic_vote_detail_title = 0x7f0800f6;
        public static int ic_wechat = 0x7f0800f7;
        public static int img_pad_cover = 0x7f0800f9;
        public static int tab_community = 0x7f080107;
        public static int tab_home = 0x7f080108;
        public static int tab_profile = 0x7f080109;
    }

    /**
     * 字符串资源
     */
    public static final class string {
        private string() {}
        public static int agc_02CAC09AC82718922B7A47188A3EF7CB928CA8D0EBE456FE3A763223DC25E33E = 0x7f110031;
        public static int agc_039385256A8E064A3FBA0E5DC382B8F03961789D7A12A9D0BB248FFEDD6D1470 = 0x7f110032;
        public static int agc_0692DAD5D21427E7CCE627E8DC1ED71FDB307EBDC4DFB3A554BC60FCCE38E034 = 0x7f110033;
        public static int agc_0DC3A56C1AC03D404A409264B0AED075A38F9EB082F5057704EA33D4B5B9B9C9 = 0x7f110034;
        public static int agc_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F = 0x7f110035;
        public static int agc_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 = 0x7f110036;
        public static int agc_1F79ACBA9BD8A7666759524C3052C88689CBB5873811854517CBBE65DC268EAA = 0x7f110037;
        public static int agc_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E = 0x7f110038;
        public static int agc_346F273384FE025F17324187A93E7E3BFB08DD081290E00F942EE066625A31DD = 0x7f110039;
        public static int agc_35623988AD86DCDA34F1257D6E93F34177702C6302115D897E60D38E0816CD35 = 0x7f11003a;
        public static int agc_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 = 0x7f11003b;
        public static int agc_3D7A0A63AA0374539D58FF4B3034CF00D2353E3A780A0F85C35566E329358934 = 0x7f11003c;
        public static int agc_3FC6CD8093B4922272D7E36E11F6576A13C3767B8DFE7E7C806E0B096B233E18 = 0x7f11003d;
        public static int agc_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 = 0x7f11003e;
        public static int agc_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 = 0x7f11003f;
        public static int agc_4A1001369614B0D938752C6AB4967DE352A3ADD13CAE741A7DF78EE728F74136 = 0x7f110040;
        public static int agc_4D79CE1E9E81D44FFC3CBFEC80D073F18409AAC96E2DAFB11951005E99B02EDB = 0x7f110041;
        public static int agc_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 = 0x7f110042;
        public static int agc_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 = 0x7f110043;
        public static int agc_55A14C88686718883C90D427958F540EC05210E430ED915D772D8F34C350D08B = 0x7f110044;
        public static int agc_56BB9FCDF7DAFDC12F18BE8BF765769B14E090D615353A1FF24238CC17EF2F2F = 0x7f110045;
        public static int agc_5B1EF301F6E8D26793B9699E972C1FE3B4563543360C2A380F9C42CED9967B7B = 0x7f110046;
        public static int agc_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E = 0x7f110047;
        public static int agc_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 = 0x7f110048;
        public static int agc_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 = 0x7f110049;
        public static int agc_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 = 0x7f11004a;
        public static int agc_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 = 0x7f11004b;
        public static int agc_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 = 0x7f11004c;
        public static int agc_7946AE46AB6C7F8CBDCAF61B99109C7C5309E95125FEA7458FBF603EC34F79F0 = 0x7f11004d;
        public static int agc_7AE336DAB422A03E8E8A5A88C60ACA96939FAAC47AFC07F2870F0CAD9FB9C952 = 0x7f11004e;
        public static int agc_82EF8D63B2BE36159522C21C4D086D73D713FEEEE73A9F1FAF569DFCE12A4EAD = 0x7f11004f;
        public static int agc_836CE23119A6E21FA622B66B25341D1D32735FAA2839B33D60C4D59B7AD62151 = 0x7f110050;
        public static int agc_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB = 0x7f110051;
        public static int agc_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F = 0x7f110052;
        public static int agc_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 = 0x7f110053;
        public static int agc_8EC943399EB9730C69A7B8E4E46D24911E8F900AC2F52A3DF251327694CD8EFA = 0x7f110054;
        public static int agc_921057513A7C8EA60A9AB168E9BE65F5A2A40F47A2725FF4CDDC8793353BD4D3 = 0x7f110055;
        public static int agc_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B = 0x7f110056;
        public static int agc_9DC49C8F80976A4BBF66BAEB9E45411D48B9FF330496D999644E7835EBBC949C = 0x7f110057;
        public static int agc_A957AA80726AF0C438189B1E3703E5FF6FE072D7AEA1E90C98FC5AD863C11F19 = 0x7f110058;
        public static int agc_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 = 0x7f110059;
        public static int agc_B27AF20A9C5C1AF5C9321B038A090D4201968080E00BC532C796B6B908962865 = 0x7f11005a;
        public static int agc_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B = 0x7f11005b;
        public static int agc_B67855847386884DB0CC7F366F0BDBE5590016B80BB3F5DD82FCAB6DA71B308E = 0x7f11005c;
        public static int agc_B9EAB77AB7FDFB9A9577EEAC5B15C13D00CD198883FD8D2BCF6CD048B1DB8EAC = 0x7f11005d;
        public static int agc_BBDF9F0726A01601D4E4BF9E72773A433618FB3F7514B54A33FF474E7DAB506D = 0x7f11005e;
        public static int agc_BC901C8B36CDC03EBB04723478E129DF780D638FD72D54B370EA8D3B66E0F004 = 0x7f11005f;
        public static int agc_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 = 0x7f110060;
        public static int agc_C4330BAE8FC09BD4A959CF04DAEE8EFE115C9EDA57BA69F3289EE86FD4D9202E = 0x7f110061;
        public static int agc_C5B898FED8EB426373F5B7236223347292A472BFE8B3AF180298BA6A87272CB5 = 0x7f110062;
        public static int agc_C614C7C98C4CAB19398311B2C2FE838A2E7F3C715B230710A5E58E3E578F45BB = 0x7f110063;
        public static int agc_C84FA3884427F8CBBA6C61F1A49F27195E388EEB48D06EBE4BF55B847BA24A19 = 0x7f110064;
        public static int agc_D96112F0F656550C8068DE16CF313478D253DDAF4E18EEE01F6D94CA6DD5013F = 0x7f110065;
        public static int agc_E0F2A5F770721323CD9E494601CD2DD641D0544D4AD53BF2F693C48164005168 = 0x7f110066;
        public static int agc_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 = 0x7f110067;
        public static int agc_EE001E9D3CDF6CA23C0A5C2EBFBC2CBC03C17F2BF79DC1B5241B449FE461874D = 0x7f110068;
        public static int agc_F56D9E20C47154729D3F411FD73FA2BDDF0330EB0A9873ACC352CC371FC5A767 = 0x7f110069;
        public static int agc_F8EBEB2E04C248348C1BA7F1864FC2965663846860E09D6B39E6EA5DE4E88862 = 0x7f11006a;
        public static int agc_FD0DD1D94F57432D9B43A79F2E139F3DEFAF32FD2DEAB955F17285863E78F8A5 = 0x7f11006b;
        public static int agc_plugin_02CAC09AC82718922B7A47188A3EF7CB928CA8D0EBE456FE3A763223DC25E33E = 0x7f11006c;
        public static int agc_plugin_039385256A8E064A3FBA0E5DC382B8F03961789D7A12A9D0BB248FFEDD6D1470 = 0x7f11006d;
        public static int agc_plugin_0692DAD5D21427E7CCE627E8DC1ED71FDB307EBDC4DFB3A554BC60FCCE38E034 = 0x7f11006e;
        public static int agc_plugin_0DC3A56C1AC03D404A409264B0AED075A38F9EB082F5057704EA33D4B5B9B9C9 = 0x7f11006f;
        public static int agc_plugin_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F = 0x7f110070;
        public static int agc_plugin_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 = 0x7f110071;
        public static int agc_plugin_20C39C427C0DC45EDDE623F1961B39EF8692D82E13D5C53E83B87FE9C2545BE3 = 0x7f110072;
        public static int agc_plugin_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E = 0x7f110073;
        public static int agc_plugin_346F273384FE025F17324187A93E7E3BFB08DD081290E00F942EE066625A31DD = 0x7f110074;
        public static int agc_plugin_35623988AD86DCDA34F1257D6E93F34177702C6302115D897E60D38E0816CD35 = 0x7f110075;
        public static int agc_plugin_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 = 0x7f110076;
        public static int agc_plugin_3D7A0A63AA0374539D58FF4B3034CF00D2353E3A780A0F85C35566E329358934 = 0x7f110077;
        public static int agc_plugin_3FC6CD8093B4922272D7E36E11F6576A13C3767B8DFE7E7C806E0B096B233E18 = 0x7f110078;
        public static int agc_plugin_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 = 0x7f110079;
        public static int agc_plugin_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 = 0x7f11007a;
        public static int agc_plugin_4A1001369614B0D938752C6AB4967DE352A3ADD13CAE741A7DF78EE728F74136 = 0x7f11007b;
        public static int agc_plugin_4D79CE1E9E81D44FFC3CBFEC80D073F18409AAC96E2DAFB11951005E99B02EDB = 0x7f11007c;
        public static int agc_plugin_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 = 0x7f11007d;
        public static int agc_plugin_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 = 0x7f11007e;
        public static int agc_plugin_55A14C88686718883C90D427958F540EC05210E430ED915D772D8F34C350D08B = 0x7f11007f;
        public static int agc_plugin_56BB9FCDF7DAFDC12F18BE8BF765769B14E090D615353A1FF24238CC17EF2F2F = 0x7f110080;
        public static int agc_plugin_5B1EF301F6E8D26793B9699E972C1FE3B4563543360C2A380F9C42CED9967B7B = 0x7f110081;
        public static int agc_plugin_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E = 0x7f110082;
        public static int agc_plugin_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 = 0x7f110083;
        public static int agc_plugin_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 = 0x7f110084;
        public static int agc_plugin_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 = 0x7f110085;
        public static int agc_plugin_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 = 0x7f110086;
        public static int agc_plugin_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 = 0x7f110087;
        public static int agc_plugin_7946AE46AB6C7F8CBDCAF61B99109C7C5309E95125FEA7458FBF603EC34F79F0 = 0x7f110088;
        public static int agc_plugin_7AE336DAB422A03E8E8A5A88C60ACA96939FAAC47AFC07F2870F0CAD9FB9C952 = 0x7f110089;
        public static int agc_plugin_82EF8D63B2BE36159522C21C4D086D73D713FEEEE73A9F1FAF569DFCE12A4EAD = 0x7f11008a;
        public static int agc_plugin_836CE23119A6E21FA622B66B25341D1D32735FAA2839B33D60C4D59B7AD62151 = 0x7f11008b;
        public static int agc_plugin_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB = 0x7f11008c;
        public static int agc_plugin_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F = 0x7f11008d;
        public static int agc_plugin_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 = 0x7f11008e;
        public static int agc_plugin_8EC943399EB9730C69A7B8E4E46D24911E8F900AC2F52A3DF251327694CD8EFA = 0x7f11008f;
        public static int agc_plugin_921057513A7C8EA60A9AB168E9BE65F5A2A40F47A2725FF4CDDC8793353BD4D3 = 0x7f110090;
        public static int agc_plugin_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B = 0x7f110091;
        public static int agc_plugin_9DC49C8F80976A4BBF66BAEB9E45411D48B9FF330496D999644E7835EBBC949C = 0x7f110092;
        public static int agc_plugin_A957AA80726AF0C438189B1E3703E5FF6FE072D7AEA1E90C98FC5AD863C11F19 = 0x7f110093;
        public static int agc_plugin_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 = 0x7f110094;
        public static int agc_plugin_B27AF20A9C5C1AF5C9321B038A090D4201968080E00BC532C796B6B908962865 = 0x7f110095;
        public static int agc_plugin_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B = 0x7f110096;
        public static int agc_plugin_B67855847386884DB0CC7F366F0BDBE5590016B80BB3F5DD82FCAB6DA71B308E = 0x7f110097;
        public static int agc_plugin_BBDF9F0726A01601D4E4BF9E72773A433618FB3F7514B54A33FF474E7DAB506D = 0x7f110098;
        public static int agc_plugin_BC901C8B36CDC03EBB04723478E129DF780D638FD72D54B370EA8D3B66E0F004 = 0x7f110099;
        public static int agc_plugin_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 = 0x7f11009a;
        public static int agc_plugin_C4330BAE8FC09BD4A959CF04DAEE8EFE115C9EDA57BA69F3289EE86FD4D9202E = 0x7f11009b;
        public static int agc_plugin_C5B898FED8EB426373F5B7236223347292A472BFE8B3AF180298BA6A87272CB5 = 0x7f11009c;
        public static int agc_plugin_C614C7C98C4CAB19398311B2C2FE838A2E7F3C715B230710A5E58E3E578F45BB = 0x7f11009d;
        public static int agc_plugin_C84FA3884427F8CBBA6C61F1A49F27195E388EEB48D06EBE4BF55B847BA24A19 = 0x7f11009e;
        public static int agc_plugin_DA2F073E06F78938166F247273729DFE465BF7E46105C13CE7CC651047BF0CA4 = 0x7f11009f;
        public static int agc_plugin_E0F2A5F770721323CD9E494601CD2DD641D0544D4AD53BF2F693C48164005168 = 0x7f1100a0;
        public static int agc_plugin_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 = 0x7f1100a1;
        public static int agc_plugin_EE001E9D3CDF6CA23C0A5C2EBFBC2CBC03C17F2BF79DC1B5241B449FE461874D = 0x7f1100a2;
        public static int agc_plugin_F8EBEB2E04C248348C1BA7F1864FC2965663846860E09D6B39E6EA5DE4E88862 = 0x7f1100a3;
        public static int agc_plugin_FD0DD1D94F57432D9B43A79F2E139F3DEFAF32FD2DEAB955F17285863E78F8A5 = 0x7f1100a4;
        public static int error_not_connected = 0x7f1100c0;
        public static int hint_not_logged_in = 0x7f1100f9;
        public static int load_failed = 0x7f110127;
        public static int load_more_failed = 0x7f110128;
        public static int no_follow_sources = 0x7f11016c;
        public static int app_name = 0x7f1100a6;
        public static int btn_cancel = 0x7f1100a8;
        public static int btn_cancel_follow = 0x7f1100a9;
        public static int btn_confirm = 0x7f1100aa;
        public static int btn_edit_profile = 0x7f1100ab;
        public static int btn_follow = 0x7f1100ac;
        public static int btn_get_code = 0x7f1100ad;
        public static int btn_login = 0x7f1100ae;
        public static int btn_logout = 0x7f1100af;
        public static int btn_other_login = 0x7f1100b0;
        public static int btn_profile_page = 0x7f1100b1;
        public static int btn_register = 0x7f1100b2;
        public static int btn_save = 0x7f1100b3;
        public static int hint_input_code = 0x7f1100f7;
        public static int hint_input_phone = 0x7f1100f8;
        public static int label_about = 0x7f11011c;
        public static int label_favorites_count = 0x7f11011d;
        public static int label_help_feedback = 0x7f11011e;
        public static int label_likes_count = 0x7f11011f;
        public static int label_login = 0x7f110120;
        public static int label_minor_protection = 0x7f110121;
        public static int label_notification_settings = 0x7f110122;
        public static int label_privacy_management = 0x7f110123;
        public static int label_read_count = 0x7f110124;
        public static int label_report_illegal_content = 0x7f110125;
        public static int label_settings = 0x7f110126;
        public static int please_login_to_view_follow = 0x7f11017d;
        public static int toast_bind_qq_success = 0x7f1101f1;
        public static int toast_bind_wechat_success = 0x7f1101f2;
        public static int toast_not_install_qq = 0x7f1101f3;
        public static int toast_not_install_wechat = 0x7f1101f4;
        public static int toast_share_failed = 0x7f1101f5;
        public static int toast_unbind_qq_success = 0x7f1101f6;
        public static int toast_unbind_wechat_success = 0x7f1101f7;
        public static int about = 0x7f11001b;
        public static int about_contact_us = 0x7f11001c;
        public static int about_current_version = 0x7f11001d;
        public static int about_icp = 0x7f11001e;
        public static int about_privacy_policy = 0x7f11001f;
        public static int about_terms_of_service = 0x7f110020;
        public static int about_user_id = 0x7f110021;
        public static int account_apple = 0x7f110022;
        public static int account_bind = 0x7f110023;
        public static int account_change_email = 0x7f110024;
        public static int account_change_password = 0x7f110025;
        public static int account_change_phone = 0x7f110026;
        public static int account_delete = 0x7f110027;
        public static int account_email = 0x7f110028;
        public static int account_email_change_tip = 0x7f110029;
        public static int account_phone_number = 0x7f11002a;
        public static int account_qq = 0x7f11002b;
        public static int account_unbind = 0x7f11002c;
        public static int account_wechat = 0x7f11002d;
        public static int account_weibo = 0x7f11002e;
        public static int advertising_desc_content = 0x7f11002f;
        public static int format_article_likes = 0x7f1100f5;
        public static int format_article_time = 0x7f1100f6;
        public static int permission_camera_desc = 0x7f11016e;
        public static int permission_camera_title = 0x7f11016f;
        public static int permission_contact_desc = 0x7f110170;
        public static int permission_contact_title = 0x7f110171;
        public static int permission_granted = 0x7f110172;
        public static int permission_not_granted = 0x7f110173;
        public static int permission_phone_desc = 0x7f110174;
        public static int permission_phone_title = 0x7f110175;
        public static int permission_storage_desc = 0x7f110176;
        public static int permission_storage_title = 0x7f110177;
        public static int personal_desc_content = 0x7f110178;
        public static int personal_information_collection_basic_info_desc = 0x7f110179;
        public static int personal_information_collection_desc = 0x7f11017a;
        public static int personal_information_collection_device_desc = 0x7f11017b;
        public static int personal_information_collection_use_desc = 0x7f11017c;
        public static int privacy_ad_algorithm_explanation = 0x7f11017e;
        public static int privacy_basic_info_purpose = 0x7f11017f;
        public static int privacy_basic_info_scene = 0x7f110180;
        public static int privacy_basic_info_title = 0x7f110181;
        public static int privacy_collection_collected_count = 0x7f110182;
        public static int privacy_collection_collected_single = 0x7f110183;
        public static int privacy_collection_collected_times = 0x7f110184;
        public static int privacy_collection_not_collected = 0x7f110185;
        public static int privacy_collection_not_logged_in = 0x7f110186;
        public static int privacy_collection_status_prefix = 0x7f110187;
        public static int privacy_content_algorithm_explanation = 0x7f110188;
        public static int privacy_data_update_notice = 0x7f110189;
        public static int privacy_device_access_count_label = 0x7f11018a;
        public static int privacy_device_brand_label = 0x7f11018b;
        public static int privacy_device_brand_unknown = 0x7f11018c;
        public static int privacy_device_info_title = 0x7f11018d;
        public static int privacy_dialog_agree = 0x7f11018e;
        public static int privacy_dialog_disagree = 0x7f11018f;
        public static int privacy_dialog_greeting = 0x7f110190;
        public static int privacy_dialog_intro = 0x7f110191;
        public static int privacy_dialog_point_1 = 0x7f110192;
        public static int privacy_dialog_point_2 = 0x7f110193;
        public static int privacy_dialog_point_3 = 0x7f110194;
        public static int privacy_dialog_point_4 = 0x7f110195;
        public static int privacy_dialog_point_5 = 0x7f110196;
        public static int privacy_dialog_point_6 = 0x7f110197;
        public static int privacy_dialog_privacy = 0x7f110198;
        public static int privacy_dialog_terms = 0x7f110199;
        public static int privacy_dialog_title = 0x7f11019a;
        public static int privacy_email_purpose = 0x7f11019b;
        public static int privacy_email_scene = 0x7f11019c;
        public static int privacy_email_title = 0x7f11019d;
        public static int privacy_information_basic_info_detail = 0x7f11019e;
        public static int privacy_information_content_prefix = 0x7f11019f;
        public static int privacy_information_detail_prefix = 0x7f1101a0;
        public static int privacy_information_email_detail = 0x7f1101a1;
        public static int privacy_information_follow_detail = 0x7f1101a2;
        public static int privacy_information_history_detail = 0x7f1101a3;
        public static int privacy_information_likes_detail = 0x7f1101a4;
        public static int privacy_information_phone_detail = 0x7f1101a5;
        public static int privacy_information_third_party_detail = 0x7f1101a6;
        public static int privacy_permission_description = 0x7f1101a7;
        public static int privacy_personal_info_manage = 0x7f1101a8;
        public static int privacy_personal_info_title = 0x7f1101a9;
        public static int privacy_phone_purpose = 0x7f1101aa;
        public static int privacy_phone_scene = 0x7f1101ab;
        public static int privacy_phone_title = 0x7f1101ac;
        public static int privacy_protection_minors = 0x7f1101ad;
        public static int privacy_receive_personal_ad_desc = 0x7f1101ae;
        public static int privacy_receive_personal_ad_title = 0x7f1101af;
        public static int privacy_receive_personal_content_desc = 0x7f1101b0;
        public static int privacy_receive_personal_content_title = 0x7f1101b1;
        public static int privacy_section_personal_info = 0x7f1101b2;
        public static int privacy_section_personalization = 0x7f1101b3;
        public static int privacy_section_privacy_info = 0x7f1101b4;
        public static int privacy_system_permission_manage = 0x7f1101b5;
        public static int privacy_third_party_purpose = 0x7f1101b6;
        public static int privacy_third_party_scene = 0x7f1101b7;
        public static int privacy_third_party_shared_info = 0x7f1101b8;
        public static int privacy_third_party_title = 0x7f1101b9;
        public static int privacy_usage_follow_purpose = 0x7f1101ba;
        public static int privacy_usage_follow_scene = 0x7f1101bb;
        public static int privacy_usage_follow_title = 0x7f1101bc;
        public static int privacy_usage_history_purpose = 0x7f1101bd;
        public static int privacy_usage_history_scene = 0x7f1101be;
        public static int privacy_usage_history_title = 0x7f1101bf;
        public static int privacy_usage_info_title = 0x7f1101c0;
        public static int privacy_usage_likes_purpose = 0x7f1101c1;
        public static int privacy_usage_likes_scene = 0x7f1101c2;
        public static int privacy_usage_likes_title = 0x7f1101c3;
        public static int privacy_usage_purpose_label = 0x7f1101c4;
        public static int privacy_usage_scene_label = 0x7f1101c5;
        public static int profile_avatar = 0x7f1101c6;
        public static int profile_birthday = 0x7f1101c7;
        public static int profile_edit = 0x7f1101c8;
        public static int profile_gender = 0x7f1101c9;
        public static int profile_identity = 0x7f1101ca;
        public static int profile_nickname = 0x7f1101cb;
        public static int profile_signature = 0x7f1101cc;
        public static int screen_empty = 0x7f1101d1;
        public static int settings_account_binding = 0x7f1101d4;
        public static int settings_dark_mode = 0x7f1101d5;
        public static int settings_display = 0x7f1101d6;
        public static int settings_edit_profile = 0x7f1101d7;
        public static int settings_notifications = 0x7f1101d8;
        public static int settings_storage_cleanup = 0x7f1101d9;
        public static int tab_bulletin_board = 0x7f1101e2;
        public static int tab_community = 0x7f1101e3;
        public static int tab_home = 0x7f1101e4;
        public static int tab_profile = 0x7f1101e5;
        public static int title_device_information = 0x7f1101e7;
        public static int title_login = 0x7f1101e8;
        public static int title_personal_information_collection = 0x7f1101e9;
        public static int title_privacy_management = 0x7f1101ea;
        public static int title_settings = 0x7f1101eb;
        public static int title_system_permission_management = 0x7f1101ec;
        public static int title_update_name = 0x7f1101ed;
        public static int title_update_signature = 0x7f1101ee;
        public static int title_usage_process_information = 0x7f1101ef;
        public static int title_user_basic_information = 0x7f1101f0;
        public static int user_collects_screen_title = 0x7f110210;
        public static int user_likes_screen_title = 0x7f110211;
        public static int user_seen_screen_title = 0x7f110212;
    }

    /**
     * 样式资源
     */
    public static final class style {
        private style() {}
        public static int Theme_Flip = 0x7f12013e;
        public static int Theme_Flip_SplashScreen = 0x7f12013f;
    }

    /**
     * XML 资源
     */
    public static final class xml {
        private xml() {}
        public static int data_extraction_rules = 0x7f140001;
        public static int backup_rules = 0x7f140000;
        public static int network_security_config = 0x7f140002;
    }

    /**
     * 图标资源
     */
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;
    }

    /**
     * 原始资源
     */
    public static final class raw {
        private raw() {}

        public static int keep = 0x7f100000;
    }
}
