/*
 * Decides whether a Bluetooth device counts as a carkit from an integer OUI and the device name.
 * isCarkitVendor first scans a full list whose OUIs count whatever the name. It then tries ten
 * partial filters in turn, each pairing its own OUI list with name terms that either veto or
 * confirm a match, and finally a name-only check that runs for every OUI. The first check that
 * answers true ends the search, while a false from any filter only passes control to the next one.
 * All state is the static int arrays, which this class only reads.
 */
package com.ixlalor.android.server;

/**
 * Holds only static members, so callers use isCarkitVendor directly and no instance state exists.
 */
public class OpBluetoothCarkitVendor {
    // OUIs always counted as carkits
    final static int[] carkit_vendor =  new int[]{
            711, 1781, 1783, 1796, 5886, 6593, 7163, 7741, 8527, 8966, 9267, 9795, 41081,
            292462, 301299, 2662787, 3195865, 3458865, 3719318, 4780155, 6305806, 6608061, 7640556, 10259836, 11303501,
            11856898, 12350774, 14710026, 14724702, 16540345, 20973, 282287, 2112957, 2894841, 3189214, 8133710,
            9716804, 10514346, 11855402, 12858988, 13107728, 15266530, 3693, 5088, 8680, 9960, 14189, 24663, 40299,
            44794, 280165, 1087683, 1091024, 1342917, 1863714, 1874252, 2097839, 4256520, 4493664, 4499407, 6085332,
            6092961, 6300096, 6353289, 7883655, 8925322, 9192704, 9483910, 10023280, 10537376, 10538027, 10750186,
            11563711, 12113839, 13418617, 13689930, 13915011, 14206058, 14479306, 15738725, 16564958, 16571315, 2402429,
            5971, 10749008, 2451, 2608, 842177, 8191036, 57398, 7626268, 9745100, 7383, 10280707, 10507954, 10234047,
            7854, 21679, 2141526, 16528870, 28658, 41110, 7889276, 12354141, 12863931, 15772500, 554645, 3263, 8652,
            1314127, 2674440, 11057587, 9137, 793, 7558, 1335554, 14741019, 15492556, 9908, 3743, 14943289, 12643904,
            9021, 4987, 9874, 1067846, 2681230, 3727502, 5788298, 2892, 4868, 5129, 8864, 4192, 4357, 16534460, 6350,
            13433175, 13945454, 12067856, 7858, 6849648, 5129, 2643649, 6581, 7657418, 258, 259, 668, 1141, 1142, 1676,
            2654, 4171, 4186, 8367, 9812, 20484, 20698, 24584, 24716, 24727, 40996, 53464, 155788, 180364, 1600921, 130,
            835776, 750, 3821, 4511, 4706, 4976, 5117, 5287, 5536, 5598, 5710, 5820, 5963, 6064, 6159, 6210, 6285, 6341,
            6479, 6521, 6583, 6678, 6793, 6876, 6963, 7087, 7150, 7221, 7322, 7380, 7382, 7483, 7534, 7576, 7657, 7677,
            7738, 7739, 7843, 7844, 7936, 7937, 8028, 8029, 8158, 8159, 8456, 8457, 8618, 8619, 8700, 8702, 8805, 8806,
            8956, 8957, 9140, 9219, 9220, 9340, 9341, 9543, 9544, 9679, 9680, 9832, 9833, 9932, 1607340, 3440185,
            10229876, 11042355, 12597497, 325826, 3471058, 1065833, 925, 6090, 7713, 1892754,
    };

    // Name-only check for car brands, car audio makers and generic car names
    private static boolean filter_partial_carkit_vendor_FF(int mOUI, String mName) {
        // Each condition upper-cases the name again with the default locale before a
        // case-sensitive substring test, so "bmw x5" and "BMW X5" both match "BMW". A null mName
        // throws NullPointerException here. Because isCarkitVendor reaches this method whenever no
        // earlier check accepted, a null name works only for OUIs accepted before it.
        if (mName.toUpperCase().contains("AUDI ")
                || mName.toUpperCase().contains("AUDI_")
                || mName.toUpperCase().contains("BMW")
                || mName.toUpperCase().contains("FORD")
                || mName.toUpperCase().contains("GENERAL MOTORS")
                || mName.toUpperCase().contains("HONDA")
                || mName.toUpperCase().contains("HYUNDAI")
                || mName.toUpperCase().contains("ISUZU")
                || mName.toUpperCase().contains("JAGUAR")
                || mName.toUpperCase().contains("KIA")
                || mName.toUpperCase().contains("MAHINDRA")
                || mName.toUpperCase().contains("SUZUKI")
                || mName.toUpperCase().contains("MITSUBISHI")
                || mName.toUpperCase().contains("MAZDA")
                || mName.toUpperCase().contains("NISSAN")
                || mName.toUpperCase().contains("OPEL")
                || mName.toUpperCase().contains("CHEVROLET")
                || mName.toUpperCase().contains("PERODUA")
                || mName.toUpperCase().contains("RANGE ROVER")
                || mName.toUpperCase().contains("RENAULT")
                || mName.toUpperCase().contains("ROADMASTER")
                || mName.toUpperCase().contains("SANTA FE")
                || mName.toUpperCase().contains("SEAT")
                || mName.toUpperCase().contains("SKODA")
                || mName.toUpperCase().contains("SYNC")
                || mName.toUpperCase().contains("TOYOTA")
                || mName.toUpperCase().contains("VERNA")
                || mName.toUpperCase().contains("VIOS")
                || mName.toUpperCase().contains("VOLKSWAGEN")
                || mName.toUpperCase().contains("VOLVO")
                || mName.toUpperCase().contains("VW ")
                || mName.toUpperCase().contains("VAUXHALL")) {
            // Brand group; e.g. "Toyota Touch" upper-cases to "TOYOTA TOUCH", contains "TOYOTA"
            // and returns true. "AUDI " and "AUDI_" need a following space or underscore, so a
            // name that ends in "AUDI" does not match this group.
            return true;
        }
        // Second group of device and maker names. Each group returns true on its own, so the order
        // of the three groups does not change the result.
        if (mName.toUpperCase().contains("BC8-ANDROID")
                || mName.toUpperCase().contains("ALPINE")
                || mName.toUpperCase().contains("ANDROID BT")
                || mName.toUpperCase().contains("BOSS AUDIO")
                || mName.toUpperCase().contains("CONNECTNE><T")
                || mName.toUpperCase().contains("EONON")
                || mName.toUpperCase().contains("MB BLUETOOTH")
                || mName.toUpperCase().contains("SONY AUTOMOTIVE")
                || mName.toUpperCase().contains("SONY CAR AUDIO")
                || mName.toUpperCase().contains("BUICK INTELLILINK")
                || mName.toUpperCase().contains("MYTVS")
               ) {
            return true;
        }
        // Generic car names
        if (mName.toUpperCase().startsWith("CAR ")
                || (mName.toUpperCase().equals("CAR"))
                || mName.toUpperCase().contains("CARKIT")
                || mName.toUpperCase().contains("CAR KIT")
                || mName.toUpperCase().contains("CAR-KIT")
                || mName.toUpperCase().contains("CAR_KIT")
                || mName.toUpperCase().contains("BT CAR")
                || mName.toUpperCase().contains("BT-CAR")
                || mName.toUpperCase().contains("BT_CAR")
                || mName.toUpperCase().contains("BT_CAR")
                || mName.toUpperCase().contains("BT_RADIO")
                || mName.toUpperCase().contains("CAR MULTIMEDIA")
                || mName.toUpperCase().contains("CAR RADIO")
                || mName.toUpperCase().contains("MEDIA-NAV")
                || mName.toUpperCase().contains("CAR BT")
                || mName.toUpperCase().contains("CAR-BT")
                || mName.toUpperCase().contains("CAR_BT")
                || mName.toUpperCase().contains("MY-CAR")
                || mName.toUpperCase().contains("MY CAR")
                || mName.toUpperCase().contains("MVH-")
                || mName.toUpperCase().contains("MY_CAR")) {
            // "CAR " must start the name and "CAR" must be the whole name, so "Car Stereo" and
            // "car" match while "Carla" and "Scar" do not. The other terms may sit anywhere, so
            // "Scar Kit" still matches through "CAR KIT".
            return true;
        }

        // An empty name reaches this false, since every contains, startsWith and equals test above
        // needs at least one character.
        return false;
    }

    // OUIs counted as carkits unless the name matches a known non-carkit device
    final static int[] partial_carkit_vendor_01 =  new int[]{
            4636, 9854, 9438135, 9438135, 9452262,
    };
    /**
     * Exclusion style: an OUI in the list counts unless the name starts with the veto term. The
     * scan stops at the first entry above mOUI, so the list must stay in ascending order. E.g. for
     * mOUI 5000, 4636 is below it and 9854 is above it, so the loop breaks and returns false
     * without reading the name.
     */
    private static boolean filter_partial_carkit_vendor_01(int mOUI, String mName) {
        // Stays false unless an equal entry is met, so an OUI absent from the list returns false
        // and mName is never touched.
        boolean found_oui = false;

        for(int i = 0; i < partial_carkit_vendor_01.length; i++) {
            if(mOUI == partial_carkit_vendor_01[i]) {
                found_oui = true;
                // exception for known non-carkit devices
                if (mName.toUpperCase().startsWith("PARROT ZIK")) {
                    // startsWith, not contains: "Parrot Zik 2" is vetoed, but "My Parrot Zik"
                    // still counts.
                    found_oui = false;
                }
                // After the first equal entry the answer depends only on the name, so a repeated
                // entry cannot change it.
                break;
            }
            else if (mOUI < partial_carkit_vendor_01[i]) {
                // Entries ascend, so once one exceeds mOUI no later one can equal it; an entry
                // placed after a larger one would never be reached.
                break;
            }
        }

        return found_oui;
    }

    // OUIs counted as carkits unless the name matches a known non-carkit device
    final static int[] partial_carkit_vendor_02 =  new int[]{
            4663, 4683, 4817, 4818, 6019, 6115, 6116, 6117, 6118, 6119, 6120,
            6121, 6122, 6123, 6124, 6191, 6192, 6193, 6194, 6195, 6196, 6838, 8634, 8869, 9172, 9402, 33273, 293303,
            303894, 320593, 524328, 793687, 811471, 831101, 832183, 1060527, 1101481, 1574125, 1598180, 1610711,
            1852819, 1882764, 1892178, 1893068, 2134344, 2147215, 2149689, 2388361, 2391373, 2682010, 2911101, 3163409,
            3408862, 3413267, 3418865, 3453431, 3672892, 3703255, 3723881, 3943863, 3964337, 3973896, 4196000, 4218818,
            4233294, 4242738, 4505948, 4516568, 4997075, 5256075, 5264995, 5268867, 5272100, 5278897, 5304650, 5523990,
            5532686, 5537229, 5798498, 6041918, 6056754, 6092833, 6317061, 6585300, 6593678, 6606809, 6833993, 6856217,
            6867211, 7127924, 7138539, 7374529, 7398766, 7405430, 7657194, 7658218, 7659906, 7865459, 7906564, 7914981,
            7921380, 8126730, 8140902, 8152733, 8163044, 8187001, 8401116, 8417200, 8683072, 8707360, 8710936, 8925972,
            8929098, 8932074, 8962645, 9210755, 9460143, 9465957, 9492459, 9495042, 9734228, 9757549, 9963309, 9984325,
            9985453, 9993203, 9995491, 10231128, 10544888, 10548989, 10761457, 10802552, 10803762, 11014279, 11017066,
            11035634, 11566609, 11571490, 11580488, 11589068, 11835724, 11857620, 12124158, 12324261, 12347945,
            12641314, 12870883, 12893828, 12905914, 12907282, 13123225, 13148208, 13164420, 13171993, 13400235,
            13405411, 13633424, 13645665, 13646194, 13655992, 13667509, 13678018, 13696848, 13907513, 13931681,
            13956371, 14177338, 14193967, 14199179, 14212605, 14712298, 14731165, 14735290, 14738895, 15264529,
            15470887, 15475896, 15746522, 15775185, 15779711, 15792370, 16015019, 16024652, 16037982, 16048414,
            16055346, 16266907, 16518987, 16542023,
    };

    /**
     * Same exclusion pattern with a longer veto set. E.g. mOUI 4663 with "Audio Link" returns
     * true, but "JBL Flip" upper-cases to "JBL FLIP" and is vetoed through "JBL". Terms with a
     * trailing space, such as "LG " and "MOTO ", need a following space in the name.
     */
    private static boolean filter_partial_carkit_vendor_02(int mOUI, String mName) {
        boolean found_oui = false;

        for(int i = 0; i < partial_carkit_vendor_02.length; i++) {
            if(mOUI == partial_carkit_vendor_02[i]) {
                found_oui = true;
                // exception for known non-carkit devices
                if (mName.toUpperCase().contains("AMAZON FIRE")
                        || mName.toUpperCase().contains("BOSE ")
                        || mName.toUpperCase().contains("CODE ")
                        || mName.toUpperCase().contains("CYBERJACK")
                        || mName.toUpperCase().contains("LG ")
                        || mName.toUpperCase().contains("LETV")
                        || mName.toUpperCase().contains("JBL")
                        || mName.toUpperCase().contains("ISHOWER")
                        || mName.toUpperCase().contains("MOTO ")
                        || mName.toUpperCase().contains("O2SOOL")
                        || mName.toUpperCase().contains("ONKYO")
                        || mName.toUpperCase().contains("PEBBLE")
                        || mName.toUpperCase().contains("SOUNDTOUCH")
                        || mName.toUpperCase().contains("VIZIO ")) {
                    // A veto only makes this filter return false, and isCarkitVendor still runs
                    // the later checks. A vetoed "JBL Car Kit" therefore still counts through the
                    // name-only check's "CAR KIT".
                    found_oui = false;
                }
                break;
            }
            else if (mOUI < partial_carkit_vendor_02[i]) {
                break;
            }
        }

        return found_oui;
    }

    // OUIs counted as carkits unless the name matches a known non-carkit device
    final static int[] partial_carkit_vendor_03 =  new int[]{
            3352,
    };
    /**
     * One-entry exclusion list: only mOUI 3352 reaches the name check, and any name containing
     * "KINGBT" is vetoed. The loop runs once, and any other OUI falls through to false.
     */
    private static boolean filter_partial_carkit_vendor_03(int mOUI, String mName) {
        boolean found_oui = false;

        for(int i = 0; i < partial_carkit_vendor_03.length; i++) {
            if(mOUI == partial_carkit_vendor_03[i]) {
                found_oui = true;
                // exception for known non-carkit devices
                if (mName.toUpperCase().contains("KINGBT")) {
                    found_oui = false;
                }
                break;
            }
            else if (mOUI < partial_carkit_vendor_03[i]) {
                break;
            }
        }

        return found_oui;
    }

    // OUIs counted as carkits unless the name matches a known non-carkit device
    final static int[] partial_carkit_vendor_04 =  new int[]{
            8799, 62605, 1625950, 1861021, 2103000, 2123933, 2424146, 2679623,
            2936922, 3150003, 3166923, 3199339, 3969408, 3970313, 3973223, 4255791, 4484439, 4772388, 5266370, 5541024,
            5767395, 6067106, 6581865, 6857668, 7346692, 7391566, 7401889, 7659051, 7659455, 7660867, 9759097, 9970415,
            10270477, 10804016, 11318653, 11329552, 11535764, 12093063, 12119653, 13172520, 13414618, 13652809,
            13688730, 15215172, 15229310, 15255375, 16263193, 16294614,
    };

    /**
     * Exclusion list whose veto terms include a hyphen. "SRS-XB10" is vetoed through "SRS-", but
     * "SRS XB10" matches no veto term and still counts.
     */
    private static boolean filter_partial_carkit_vendor_04(int mOUI, String mName) {
        boolean found_oui = false;

        for(int i = 0; i < partial_carkit_vendor_04.length; i++) {
            if(mOUI == partial_carkit_vendor_04[i]) {
                found_oui = true;

                // exception for known non-carkit devices
                if (mName.toUpperCase().contains("BLACKBERRY")
                        || mName.toUpperCase().contains("DELL")
                        || mName.toUpperCase().contains("HT-")
                        || mName.toUpperCase().contains("JABRA")
                        || mName.toUpperCase().contains("MHC-")
                        || mName.toUpperCase().contains("PHILIPS TV")
                        || mName.toUpperCase().contains("SHAKE-")
                        || mName.toUpperCase().contains("SRS-")
                        || mName.toUpperCase().contains("UTE-")
                        ) {
                    found_oui = false;
                }
                break;
            }
            else if (mOUI < partial_carkit_vendor_04[i]) {
                break;
            }
        }
        return found_oui;
    }

    // OUIs counted as carkits unless the name matches a known non-carkit device
    final static int[] partial_carkit_vendor_05 =  new int[]{
            2923, 7089, 2630911, 2940077, 3150922, 4515054, 4762066, 6292148,
            7630839, 8448547, 9197467, 9479390, 11031730, 11534451, 12099337, 12105713, 12333181, 12333182, 14180706,
            14694335,
    };
    /**
     * Exclusion list in which "SONY" vetoes any Sony-named device. The name-only check still
     * accepts "Sony Car Audio", so isCarkitVendor returns true for that name even when this filter
     * returns false.
     */
    private static boolean filter_partial_carkit_vendor_05(int mOUI, String mName) {
        boolean found_oui = false;

        for(int i = 0; i < partial_carkit_vendor_05.length; i++) {
            if(mOUI == partial_carkit_vendor_05[i]) {
                found_oui = true;

                // The short prefixes such as "SC-", "RB-" and "CM-" are substring tests, so they
                // veto wherever they appear in the name, not only at its start.
                if (mName.toUpperCase().contains("CM-")
                        || mName.toUpperCase().contains("H.EAR")
                        || mName.toUpperCase().contains("HY SPEAKER")
                        || mName.toUpperCase().contains("MHC-")
                        || mName.toUpperCase().contains("RB-")
                        || mName.toUpperCase().contains("SC-")
                        || mName.toUpperCase().contains("SONY")
                        ) {
                    found_oui = false;
                }
                break;
            }
            else if (mOUI < partial_carkit_vendor_05[i]) {
                break;
            }
        }
        return found_oui;
    }

    // OUIs counted as carkits only if the name matches a known car brand or model
    final static int[] partial_carkit_vendor_06 = new int[]{
            7109, 20674, 21978, 291147, 312294, 584962, 816107, 847791, 851549,
            1050403, 1318842, 1331159, 1612709, 1843665, 1876179, 1884385, 1886947, 1899784, 2379387, 2632706, 2635320,
            2684215, 2686336, 2893407, 2893726, 2902069, 2910831, 2937153, 3148281, 3148384, 3153818, 3408010, 3409054,
            3418511, 3461304, 3684897, 3699690, 3715486, 3717355, 3735038, 3941616, 3946983, 3949182, 3959340, 4212989,
            4249685, 4255128, 4256645, 4721586, 4744686, 5006760, 5029016, 5038451, 5245841, 5285072, 5308313, 5544465,
            5826678, 5831899, 6091398, 6346723, 6617985, 6853072, 7101501, 7135227, 7386069, 7403751, 7608824, 7609056,
            7625669, 7659850, 7665883, 7914176, 7916163, 7919616, 8144764, 8155324, 8174284, 8174724, 8178658, 8391296,
            8420229, 8447194, 8686060, 8708340, 8936848, 8937448, 8956327, 9180285, 9181485, 9182426, 9226484, 9457297,
            9488002, 9962200, 9989429, 10005244, 10025415, 10240798, 10250676, 10286813, 10492338, 10496051, 10501739,
            10533694, 10536434, 10752355, 10763258, 10768169, 10770447, 10803746, 10808643, 11026337, 11279839,
            11298013, 11542401, 11584970, 11810769, 11815894, 12113938, 12334080, 12346945, 12616537, 12637073,
            12876941, 12910524, 13143761, 13376480, 13378103, 13423390, 13423517, 13640210, 13661776, 13687119,
            13903308, 13925444, 14190091, 14435367, 14476595, 14703263, 14726901, 14961863, 14980462, 15210595,
            15507213, 15737785, 15745480, 15772887, 15994385, 16253560, 16260472, 16288316, 16299368, 16580522,
    };

    /**
     * Inclusion style, the reverse of the lists above: an OUI here returns true only when the name
     * holds a confirming term. Otherwise it returns false, including for an empty name. E.g.
     * "Hyundai Creta" contains "CRETA" and returns true. "Hyundai" alone returns false here but is
     * then accepted by the name-only check's "HYUNDAI".
     */
    private static boolean filter_partial_carkit_vendor_06(int mOUI, String mName) {
        boolean found_oui = false;

        for(int i = 0; i < partial_carkit_vendor_06.length; i++) {
            if(mOUI == partial_carkit_vendor_06[i]) {
                // Restates the starting false, so a listed OUI with no confirming name gives the
                // same answer as an absent OUI.
                found_oui = false;
                // "KIA " needs a trailing space, so "Kia Seltos" matches here and a name ending in
                // "KIA" does not. The name-only check's "KIA" has no space and catches both.
                if (mName.toUpperCase().contains("CARPLAY")
                        || mName.toUpperCase().contains("CRETA")
                        || mName.toUpperCase().contains("ELANTRA")
                        || mName.toUpperCase().contains("I20")
                        || mName.toUpperCase().contains("KIA ")
                        || mName.toUpperCase().contains("SPORTAGE")
                        || mName.toUpperCase().contains("TUCSON")
                        || mName.toUpperCase().contains("VERN")) {
                    found_oui = true;
                }
                break;
            }
            else if (mOUI < partial_carkit_vendor_06[i]) {
                break;
            }
        }

        return found_oui;
    }

    // OUIs counted as carkits only if the name matches a known car brand or model
    final static int[] partial_carkit_vendor_07 = new int[]{
            8007, 585531, 12857368,
    };

    /**
     * Inclusion list whose confirming terms overlap the previous list's. It adds "HYUNDAI" and
     * lacks "CARPLAY" and "VERN".
     */
    private static boolean filter_partial_carkit_vendor_07(int mOUI, String mName) {
        boolean found_oui = false;

        for(int i = 0; i < partial_carkit_vendor_07.length; i++) {
            if(mOUI == partial_carkit_vendor_07[i]) {
                found_oui = false;
                if (mName.toUpperCase().contains("CRETA")
                        || mName.toUpperCase().contains("ELANTRA")
                        || mName.toUpperCase().contains("HYUNDAI")
                        || mName.toUpperCase().contains("I20")
                        || mName.toUpperCase().contains("KIA ")
                        || mName.toUpperCase().contains("SPORTAGE")
                        || mName.toUpperCase().contains("TUCSON")) {
                    // Only a confirming term turns the result true; a listed OUI with any other
                    // name stays false.
                    found_oui = true;
                }

                break;
            }
            else if (mOUI < partial_carkit_vendor_07[i]) {
                break;
            }
        }

        return found_oui;
    }

    // OUIs counted as carkits unless the name matches a known non-carkit device
    final static int[] partial_carkit_vendor_08 = new int[]{
            2272,
    };

    /**
     * Exclusion filter for the single OUI 2272. Names containing any of the five terms are vetoed,
     * e.g. "QED uPlay", and every other name counts.
     */
    private static boolean filter_partial_carkit_vendor_08(int mOUI, String mName) {
        boolean found_oui = false;

        for(int i = 0; i < partial_carkit_vendor_08.length; i++) {
            if(mOUI == partial_carkit_vendor_08[i]) {
                found_oui = true;
                if (mName.toUpperCase().contains("AIAIAI")
                        || mName.toUpperCase().contains("BEATBOX")
                        || mName.toUpperCase().contains("EMVAYA")
                        || mName.toUpperCase().contains("METABLUE")
                        || mName.toUpperCase().contains("QED")) {
                    found_oui = false;
                }
                break;
            }
            else if (mOUI < partial_carkit_vendor_08[i]) {
                break;
            }
        }

        return found_oui;
    }

    // OUIs counted as carkits only if the name matches a known car brand or car term
    final static int[] partial_carkit_vendor_09 = new int[]{
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 170,
    };
    /**
     * Inclusion list holding the values 0 through 9, then 170. E.g. mOUI 5 with "Honda HFT"
     * contains "HONDA" and returns true. For mOUI 10, every entry 0 to 9 is below it and 170 is
     * above it, so the loop breaks at 170 and returns false.
     */
    private static boolean filter_partial_carkit_vendor_09(int mOUI, String mName) {
        boolean found_oui = false;

        for(int i = 0; i < partial_carkit_vendor_09.length; i++) {
            if(mOUI == partial_carkit_vendor_09[i]) {
                found_oui = false;
                // Unlike the name-only check, "CAR " may appear anywhere here, so "My Car Audio"
                // confirms. "CAR_" and "AVN" are likewise plain substring tests.
                if (
                        mName.toUpperCase().contains("ANDROID BT")
                        || mName.toUpperCase().contains("AVN")
                        || mName.toUpperCase().contains("CAR ")
                        || mName.toUpperCase().contains("CAR_")

                        || mName.toUpperCase().contains("FORD ")
                        || mName.toUpperCase().contains("HONDA")
                        || mName.toUpperCase().contains("HYUNDAI")
                        || mName.toUpperCase().contains("I10")
                        || mName.toUpperCase().contains("OBDII")
                        || mName.toUpperCase().contains("PANASOUND CAR BT")
                        || mName.toUpperCase().contains("RANGE ROVER")
                        || mName.toUpperCase().contains("TAKARA CAR BT")
                        ) {
                    found_oui = true;
                }
                break;
            }
            else if (mOUI < partial_carkit_vendor_09[i]) {
                break;
            }
        }

        return found_oui;
    }

    // OUIs counted as carkits only if the name matches a known car brand or car term
    final static int[] partial_carkit_vendor_10 = new int[]{
            1359, 1068681, 1099516, 1347361,
    };
    /**
     * Inclusion list of four OUIs, confirmed when the name contains "BMW", "HONDA", "SUZUKI" or
     * "CAR " anywhere. E.g. mOUI 1359 with "Suzuki Swift" returns true, while "Swift" alone
     * returns false.
     */
    private static boolean filter_partial_carkit_vendor_10(int mOUI, String mName) {
        boolean found_oui = false;

        for(int i = 0; i < partial_carkit_vendor_10.length; i++) {
            if(mOUI == partial_carkit_vendor_10[i]) {
                found_oui = false;
                if (
                        mName.toUpperCase().contains("BMW")
                        || mName.toUpperCase().contains("CAR ")
                        || mName.toUpperCase().contains("HONDA")
                        || mName.toUpperCase().contains("SUZUKI")
                        ) {
                    found_oui = true;
                }
                break;
            }
            else if (mOUI < partial_carkit_vendor_10[i]) {
                break;
            }
        }

        return found_oui;
    }

    /**
     * Returns true when any check accepts the pair. Filters run in the order written, so for an
     * OUI listed in more than one partial list, any list that accepts decides the result. Because
     * the name-only check runs last for every OUI, a name it matches makes the result true even
     * for an OUI vetoed by a partial list.
     */
    public static boolean isCarkitVendor(int mOUI, String mName) {
        // The full list is scanned to its end with no early exit, so its order carries no meaning,
        // unlike the sorted partial lists.
        for(int i = 0; i < carkit_vendor.length; i++) {
            if(mOUI == carkit_vendor[i]) {
                // Returns before the name is read, so for these OUIs mName may be null or empty.
                return true;
            }
        }
        // Each filter returns false for an OUI outside its own list, so trying them in sequence
        // only costs the scans.
        if (filter_partial_carkit_vendor_01(mOUI, mName)) {
            return true;
        }
        if (filter_partial_carkit_vendor_02(mOUI, mName)) {
            return true;
        }
        if (filter_partial_carkit_vendor_03(mOUI, mName)) {
            return true;
        }
        if (filter_partial_carkit_vendor_04(mOUI, mName)) {
            return true;
        }
        if (filter_partial_carkit_vendor_05(mOUI, mName)) {
            return true;
        }
        if (filter_partial_carkit_vendor_06(mOUI, mName)) {
            return true;
        }
        if (filter_partial_carkit_vendor_07(mOUI, mName)) {
            return true;
        }
        if (filter_partial_carkit_vendor_08(mOUI, mName)) {
            return true;
        }
        if (filter_partial_carkit_vendor_09(mOUI, mName)) {
            return true;
        }
        if (filter_partial_carkit_vendor_10(mOUI, mName)) {
            return true;
        }
        // Reached for every OUI the earlier checks did not accept, so these name terms apply
        // across all vendors.
        if (filter_partial_carkit_vendor_FF(mOUI, mName)) {
            return true;
        }
        // Reached only when the full list, all ten partial filters and the name-only check have
        // each declined.
        return false;
    }
}
