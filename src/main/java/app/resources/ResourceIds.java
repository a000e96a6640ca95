/*
 * Holds fixed int arrays, each a set of attribute identifiers, along with int constants that give
 * positions inside those arrays. A caller passes one array when it asks for styled attribute
 * values, then reads each value at the position named by the matching constant, so a constant
 * named attrSetNIndexK only has meaning against attrSetN. The class keeps no state besides these
 * constants and needs no particular call order. The position constants come first, mixed across
 * sets in no set order, and the arrays follow from attrSet1 to attrSet43.
 */
package app.resources;

/**
 * Attribute sets for obtaining styled attributes, each followed by the positions
 * of its attributes within the set.
 */
public final class ResourceIds {

/**
 * Every position constant equals the number at the end of its own name, so attrSet8Index15 is 15
 * and picks the sixteenth entry of attrSet8, which holds 42 values with legal positions 0 to 41.
 * These are static final ints set from literals, so the compiler copies each value into the code
 * that uses it, and changing one requires recompiling those users.
 */
public static final int attrSet8Index15 = 15;
public static final int attrSet14Index1 = 1;
/**
 * attrSet31Index0, Index1 and Index2 cover all three entries of attrSet31; moving an entry within
 * that array silently changes which value each constant reads.
 */
public static final int attrSet31Index0 = 0;
public static final int attrSet39Index1 = 1;
public static final int attrSet42Index10 = 10;
/**
 * Position 64 is the last one in attrSet42, which has 65 entries, so attrSet42Index64 reads
 * 2130969519; any entry added before it shifts that value and would need this constant raised to
 * match.
 */
public static final int attrSet42Index64 = 64;
public static final int attrSet4Index1 = 1;
public static final int attrSet8Index16 = 16;
public static final int attrSet14Index2 = 2;
public static final int attrSet22Index1 = 1;
public static final int attrSet31Index1 = 1;
public static final int attrSet39Index2 = 2;
public static final int attrSet42Index11 = 11;
public static final int attrSet4Index2 = 2;
public static final int attrSet8Index17 = 17;
public static final int attrSet14Index3 = 3;
public static final int attrSet22Index2 = 2;
public static final int attrSet31Index2 = 2;
public static final int attrSet39Index3 = 3;
public static final int attrSet42Index12 = 12;
/**
 * attrSet43Index0 to Index2 name every position of the three-entry attrSet43.
 */
public static final int attrSet43Index0 = 0;
public static final int attrSet4Index3 = 3;
public static final int attrSet8Index18 = 18;
public static final int attrSet14Index4 = 4;
public static final int attrSet22Index3 = 3;
public static final int attrSet39Index4 = 4;
public static final int attrSet42Index13 = 13;
public static final int attrSet43Index1 = 1;
public static final int attrSet4Index4 = 4;
public static final int attrSet8Index19 = 19;
public static final int attrSet14Index5 = 5;
public static final int attrSet22Index4 = 4;
/**
 * attrSet32Index0 to Index4 span all five entries of attrSet32, with position 4 holding
 * 2130969454.
 */
public static final int attrSet32Index0 = 0;
public static final int attrSet39Index5 = 5;
public static final int attrSet42Index14 = 14;
public static final int attrSet43Index2 = 2;
public static final int attrSet4Index5 = 5;
public static final int attrSet8Index20 = 20;
public static final int attrSet14Index6 = 6;
/**
 * attrSet22 has constants for positions 1 to 4 and 6 to 9 only; no constant names position 0 or
 * position 5, so reading those slots needs a literal index or a new constant.
 */
public static final int attrSet22Index6 = 6;
public static final int attrSet32Index1 = 1;
public static final int attrSet39Index6 = 6;
public static final int attrSet42Index15 = 15;
public static final int attrSet4Index6 = 6;
public static final int attrSet8Index21 = 21;
public static final int attrSet14Index7 = 7;
public static final int attrSet22Index7 = 7;
public static final int attrSet32Index2 = 2;
public static final int attrSet39Index7 = 7;
public static final int attrSet42Index16 = 16;
public static final int attrSet4Index7 = 7;
public static final int attrSet8Index22 = 22;
public static final int attrSet14Index8 = 8;
public static final int attrSet22Index8 = 8;
public static final int attrSet32Index3 = 3;
public static final int attrSet39Index8 = 8;
public static final int attrSet42Index17 = 17;
public static final int attrSet4Index8 = 8;
public static final int attrSet8Index23 = 23;
public static final int attrSet14Index9 = 9;
public static final int attrSet22Index9 = 9;
public static final int attrSet32Index4 = 4;
public static final int attrSet39Index9 = 9;
public static final int attrSet42Index18 = 18;
public static final int attrSet8Index24 = 24;
public static final int attrSet14Index10 = 10;
public static final int attrSet39Index10 = 10;
public static final int attrSet42Index19 = 19;
public static final int attrSet5Index0 = 0;
public static final int attrSet8Index25 = 25;
public static final int attrSet14Index11 = 11;
public static final int attrSet23Index0 = 0;
public static final int attrSet33Index0 = 0;
public static final int attrSet39Index11 = 11;
public static final int attrSet42Index20 = 20;
public static final int attrSet5Index1 = 1;
public static final int attrSet8Index26 = 26;
public static final int attrSet14Index12 = 12;
public static final int attrSet23Index1 = 1;
public static final int attrSet33Index1 = 1;
public static final int attrSet39Index12 = 12;
public static final int attrSet42Index21 = 21;
public static final int attrSet8Index27 = 27;
/**
 * attrSet14 jumps from Index12 to Index15; positions 13 and 14 have no constant, and attrSet14[13]
 * is 2130969454, the same identifier that sits at position 37 of attrSet8.
 */
public static final int attrSet14Index15 = 15;
public static final int attrSet23Index2 = 2;
public static final int attrSet33Index2 = 2;
public static final int attrSet39Index13 = 13;
public static final int attrSet42Index22 = 22;
public static final int attrSet6Index0 = 0;
public static final int attrSet8Index28 = 28;
public static final int attrSet14Index16 = 16;
public static final int attrSet23Index3 = 3;
public static final int attrSet33Index3 = 3;
public static final int attrSet39Index14 = 14;
public static final int attrSet42Index23 = 23;
public static final int attrSet6Index1 = 1;
public static final int attrSet8Index29 = 29;
public static final int attrSet23Index4 = 4;
public static final int attrSet33Index4 = 4;
public static final int attrSet39Index15 = 15;
public static final int attrSet42Index24 = 24;
public static final int attrSet6Index2 = 2;
public static final int attrSet8Index30 = 30;
public static final int attrSet15Index0 = 0;
public static final int attrSet23Index5 = 5;
public static final int attrSet33Index5 = 5;
public static final int attrSet39Index16 = 16;
public static final int attrSet42Index25 = 25;
public static final int attrSet6Index3 = 3;
public static final int attrSet8Index31 = 31;
public static final int attrSet23Index6 = 6;
public static final int attrSet33Index6 = 6;
public static final int attrSet39Index17 = 17;
public static final int attrSet42Index26 = 26;
public static final int attrSet6Index4 = 4;
public static final int attrSet8Index32 = 32;
public static final int attrSet16Index0 = 0;
public static final int attrSet23Index7 = 7;
public static final int attrSet33Index7 = 7;
public static final int attrSet39Index18 = 18;
public static final int attrSet42Index27 = 27;
public static final int attrSet6Index5 = 5;
public static final int attrSet8Index33 = 33;
public static final int attrSet16Index1 = 1;
public static final int attrSet23Index8 = 8;
public static final int attrSet33Index8 = 8;
public static final int attrSet39Index19 = 19;
public static final int attrSet42Index28 = 28;
public static final int attrSet6Index6 = 6;
public static final int attrSet8Index34 = 34;
public static final int attrSet23Index9 = 9;
public static final int attrSet33Index9 = 9;
public static final int attrSet39Index20 = 20;
public static final int attrSet42Index29 = 29;
public static final int attrSet6Index7 = 7;
public static final int attrSet8Index35 = 35;
public static final int attrSet17Index0 = 0;
public static final int attrSet33Index10 = 10;
public static final int attrSet39Index21 = 21;
public static final int attrSet42Index30 = 30;
public static final int attrSet6Index8 = 8;
public static final int attrSet8Index36 = 36;
public static final int attrSet17Index1 = 1;
public static final int attrSet24Index0 = 0;
public static final int attrSet33Index11 = 11;
public static final int attrSet39Index22 = 22;
public static final int attrSet42Index31 = 31;
public static final int attrSet6Index9 = 9;
public static final int attrSet8Index37 = 37;
public static final int attrSet17Index2 = 2;
public static final int attrSet24Index1 = 1;
public static final int attrSet33Index12 = 12;
public static final int attrSet39Index23 = 23;
public static final int attrSet42Index32 = 32;
public static final int attrSet6Index10 = 10;
/**
 * attrSet8 has no constant for position 38, so the names for attrSet8 run 0 to 37 and then 39 to
 * 41.
 */
public static final int attrSet8Index39 = 39;
public static final int attrSet24Index2 = 2;
public static final int attrSet33Index13 = 13;
public static final int attrSet39Index24 = 24;
public static final int attrSet42Index33 = 33;
public static final int attrSet6Index11 = 11;
public static final int attrSet8Index40 = 40;
public static final int attrSet18Index0 = 0;
public static final int attrSet24Index3 = 3;
public static final int attrSet39Index25 = 25;
public static final int attrSet42Index34 = 34;
public static final int attrSet6Index12 = 12;
public static final int attrSet8Index41 = 41;
public static final int attrSet18Index1 = 1;
public static final int attrSet24Index4 = 4;
public static final int attrSet34Index0 = 0;
public static final int attrSet42Index35 = 35;
public static final int attrSet6Index13 = 13;
public static final int attrSet24Index5 = 5;
public static final int attrSet40Index0 = 0;
public static final int attrSet42Index36 = 36;
public static final int attrSet1Index0 = 0;
public static final int attrSet6Index14 = 14;
public static final int attrSet9Index0 = 0;
public static final int attrSet19Index0 = 0;
public static final int attrSet24Index6 = 6;
public static final int attrSet35Index0 = 0;
public static final int attrSet40Index1 = 1;
public static final int attrSet42Index37 = 37;
public static final int attrSet1Index1 = 1;
public static final int attrSet6Index15 = 15;
public static final int attrSet9Index1 = 1;
public static final int attrSet24Index7 = 7;
public static final int attrSet40Index2 = 2;
public static final int attrSet42Index38 = 38;
public static final int attrSet1Index2 = 2;
public static final int attrSet6Index16 = 16;
public static final int attrSet9Index2 = 2;
public static final int attrSet20Index0 = 0;
/**
 * attrSet24 has constants for positions 0 to 7 and then 11 and 12; positions 8 to 10 have none.
 */
public static final int attrSet24Index11 = 11;
public static final int attrSet36Index0 = 0;
public static final int attrSet40Index3 = 3;
public static final int attrSet42Index39 = 39;
public static final int attrSet1Index3 = 3;
public static final int attrSet6Index17 = 17;
public static final int attrSet9Index3 = 3;
public static final int attrSet20Index1 = 1;
public static final int attrSet24Index12 = 12;
public static final int attrSet36Index1 = 1;
public static final int attrSet40Index4 = 4;
public static final int attrSet42Index40 = 40;
public static final int attrSet1Index4 = 4;
public static final int attrSet6Index18 = 18;
public static final int attrSet9Index4 = 4;
public static final int attrSet20Index2 = 2;
public static final int attrSet36Index2 = 2;
public static final int attrSet40Index5 = 5;
public static final int attrSet42Index41 = 41;
public static final int attrSet1Index5 = 5;
public static final int attrSet6Index19 = 19;
public static final int attrSet9Index5 = 5;
public static final int attrSet20Index3 = 3;
public static final int attrSet25Index0 = 0;
public static final int attrSet36Index3 = 3;
public static final int attrSet40Index6 = 6;
public static final int attrSet42Index42 = 42;
public static final int attrSet1Index6 = 6;
public static final int attrSet6Index20 = 20;
public static final int attrSet9Index6 = 6;
public static final int attrSet20Index4 = 4;
public static final int attrSet25Index1 = 1;
public static final int attrSet36Index4 = 4;
public static final int attrSet40Index7 = 7;
public static final int attrSet42Index43 = 43;
public static final int attrSet1Index7 = 7;
public static final int attrSet20Index5 = 5;
public static final int attrSet36Index5 = 5;
public static final int attrSet40Index8 = 8;
public static final int attrSet42Index44 = 44;
/**
 * attrSet7Index3 is the only constant for the thirteen-entry attrSet7, and traced through the
 * array it reads 2130968711.
 */
public static final int attrSet7Index3 = 3;
public static final int attrSet10Index0 = 0;
public static final int attrSet20Index6 = 6;
public static final int attrSet26Index0 = 0;
public static final int attrSet36Index6 = 6;
public static final int attrSet40Index9 = 9;
public static final int attrSet42Index45 = 45;
public static final int attrSet2Index0 = 0;
public static final int attrSet10Index1 = 1;
public static final int attrSet20Index7 = 7;
public static final int attrSet26Index1 = 1;
public static final int attrSet36Index7 = 7;
public static final int attrSet40Index10 = 10;
public static final int attrSet42Index46 = 46;
public static final int attrSet2Index1 = 1;
public static final int attrSet8Index0 = 0;
public static final int attrSet20Index8 = 8;
public static final int attrSet36Index8 = 8;
/**
 * attrSet40 has no constant for position 11, and the next one after this is Index14, so position
 * 13 is also unnamed.
 */
public static final int attrSet40Index12 = 12;
public static final int attrSet42Index47 = 47;
public static final int attrSet2Index2 = 2;
public static final int attrSet8Index1 = 1;
public static final int attrSet11Index0 = 0;
public static final int attrSet20Index9 = 9;
public static final int attrSet27Index0 = 0;
public static final int attrSet36Index9 = 9;
public static final int attrSet40Index14 = 14;
public static final int attrSet42Index48 = 48;
public static final int attrSet8Index2 = 2;
public static final int attrSet11Index1 = 1;
public static final int attrSet20Index10 = 10;
public static final int attrSet27Index1 = 1;
public static final int attrSet42Index49 = 49;
public static final int attrSet3Index0 = 0;
public static final int attrSet8Index3 = 3;
public static final int attrSet11Index2 = 2;
public static final int attrSet20Index11 = 11;
public static final int attrSet37Index0 = 0;
public static final int attrSet41Index0 = 0;
public static final int attrSet42Index50 = 50;
public static final int attrSet3Index1 = 1;
public static final int attrSet8Index4 = 4;
public static final int attrSet20Index12 = 12;
public static final int attrSet28Index0 = 0;
public static final int attrSet37Index1 = 1;
public static final int attrSet42Index51 = 51;
public static final int attrSet3Index2 = 2;
public static final int attrSet8Index5 = 5;
/**
 * attrSet12 has constants for positions 0 and 2 to 5; the entry at position 1, 2130968939, has
 * none.
 */
public static final int attrSet12Index0 = 0;
public static final int attrSet20Index13 = 13;
public static final int attrSet28Index1 = 1;
public static final int attrSet37Index2 = 2;
/**
 * Declaration order has no effect on the values, so attrSet42Index0 can sit far below
 * attrSet42Index10 and still mean position 0.
 */
public static final int attrSet42Index0 = 0;
public static final int attrSet42Index52 = 52;
public static final int attrSet3Index3 = 3;
public static final int attrSet8Index6 = 6;
public static final int attrSet12Index2 = 2;
public static final int attrSet20Index14 = 14;
public static final int attrSet28Index2 = 2;
public static final int attrSet37Index3 = 3;
public static final int attrSet42Index1 = 1;
public static final int attrSet42Index53 = 53;
public static final int attrSet3Index4 = 4;
public static final int attrSet8Index7 = 7;
public static final int attrSet12Index3 = 3;
public static final int attrSet20Index15 = 15;
public static final int attrSet37Index4 = 4;
public static final int attrSet42Index2 = 2;
public static final int attrSet42Index54 = 54;
public static final int attrSet3Index5 = 5;
public static final int attrSet8Index8 = 8;
public static final int attrSet12Index4 = 4;
public static final int attrSet20Index16 = 16;
public static final int attrSet29Index0 = 0;
public static final int attrSet37Index5 = 5;
public static final int attrSet42Index3 = 3;
/**
 * attrSet42 skips from Index54 to Index57; positions 55 and 56, holding 2130969454 and 2130969457,
 * have no constant.
 */
public static final int attrSet42Index57 = 57;
public static final int attrSet3Index6 = 6;
public static final int attrSet8Index9 = 9;
public static final int attrSet12Index5 = 5;
/**
 * attrSet20 goes from Index16 to Index19, leaving positions 17 and 18 without a constant.
 */
public static final int attrSet20Index19 = 19;
public static final int attrSet29Index1 = 1;
public static final int attrSet37Index6 = 6;
public static final int attrSet42Index4 = 4;
public static final int attrSet42Index58 = 58;
public static final int attrSet3Index7 = 7;
public static final int attrSet8Index10 = 10;
public static final int attrSet20Index20 = 20;
public static final int attrSet29Index2 = 2;
public static final int attrSet37Index7 = 7;
public static final int attrSet42Index5 = 5;
public static final int attrSet42Index59 = 59;
public static final int attrSet3Index8 = 8;
public static final int attrSet8Index11 = 11;
public static final int attrSet13Index0 = 0;
public static final int attrSet42Index6 = 6;
public static final int attrSet42Index60 = 60;
public static final int attrSet3Index9 = 9;
public static final int attrSet8Index12 = 12;
public static final int attrSet13Index1 = 1;
public static final int attrSet21Index0 = 0;
public static final int attrSet30Index0 = 0;
public static final int attrSet38Index0 = 0;
public static final int attrSet42Index7 = 7;
public static final int attrSet42Index61 = 61;
public static final int attrSet3Index10 = 10;
public static final int attrSet8Index13 = 13;
public static final int attrSet21Index1 = 1;
public static final int attrSet30Index1 = 1;
public static final int attrSet42Index8 = 8;
public static final int attrSet42Index62 = 62;
public static final int attrSet3Index11 = 11;
public static final int attrSet8Index14 = 14;
public static final int attrSet14Index0 = 0;
public static final int attrSet21Index2 = 2;
public static final int attrSet39Index0 = 0;
public static final int attrSet42Index9 = 9;
public static final int attrSet42Index63 = 63;
/**
 * Eight ascending identifiers, each named by attrSet1Index0 to Index7; the order of entries here
 * fixes the meaning of every attrSet1 constant above.
 */
public static final int[] attrSet1 = {
	16842964,16843919,16844096,2130968939,2130968962,2130969200,
	2130969201,2130969502,
};
/**
 * Three identifiers, covered by attrSet2Index0 to Index2.
 */
public static final int[] attrSet2 = {
	2130969196,2130969197,2130969198,
};
/**
 * Twelve identifiers; attrSet3Index0 to Index11 name each one, so the array length and the largest
 * constant must stay in step.
 */
public static final int[] attrSet3 = {
	2130968641,2130968653,2130968654,2130968656,2130968657,2130968658,2130969057,2130969058,
	2130969285,2130969345,2130969692,2130969693,
};
/**
 * Nine identifiers, of which positions 1 to 8 have constants; position 0, holding 16843065, has
 * none.
 */
public static final int[] attrSet4 = {
	16843065,2130969047,2130969080,2130969296,2130969460,2130969462,
	2130969670,2130969673,2130969675,
};
/**
 * Two identifiers; 16843072 sits at position 0 here but at position 1 in attrSet7, which shows why
 * an index constant is only valid against its own array.
 */
public static final int[] attrSet5 = {
	16843072,2130969094,
};
/**
 * Twenty-two identifiers; constants cover positions 0 to 20, so the last entry, 2130969457 at
 * position 21, is unnamed, and attrSet6Index20 reads 2130969454.
 */
public static final int[] attrSet6 = {
	16843039,16843040,16843840,2130968651,2130968665,2130968666,
	2130968667,2130968668,2130968669,2130968671,2130968672,2130968673,
	2130969037,2130969242,2130969243,2130969244,2130969357,2130969359,
	2130969360,2130969363,2130969454,2130969457,
};
/**
 * Thirteen identifiers with only position 3 named; the first two entries also appear in attrSet42
 * at positions 3 and 2 in swapped order.
 */
public static final int[] attrSet7 = {
	16843071,16843072,2130968710,2130968711,2130968712,2130968714,
	2130968715,2130968716,2130968853,2130968854,2130968856,2130968857,
	2130968859,
};
/**
 * Forty-two identifiers; 2130969454 falls at position 37 here, matched by attrSet8Index37, while
 * the same value lies at position 20 of attrSet6.
 */
public static final int[] attrSet8 = {
	16842804,16842901,16842904,16842923,16843039,16843087,
	16843237,2130968735,2130968736,2130968740,2130968741,2130968743,
	2130968744,2130968745,2130968747,2130968748,2130968749,2130968750,
	2130968751,2130968752,2130968753,2130968758,2130968759,2130968760,
	2130968762,2130968777,2130968778,2130968779,2130968780,2130968781,
	2130968782,2130968783,2130968953,2130969048,2130969061,2130969065,
	2130969435,2130969454,2130969457,2130969464,2130969603,2130969618,
};
/**
 * Seven identifiers, all named by attrSet9Index0 to Index6; its fifth and seventh entries reappear
 * as the second and third entries of attrSet21.
 */
public static final int[] attrSet9 = {
	2130968734,2130968754,2130968755,2130968756,2130969451,2130969470,2130969471,
};
/**
 * Two identifiers, named by attrSet10Index0 and Index1.
 */
public static final int[] attrSet10 = {
	2130968773,2130968776,
};
/**
 * Three identifiers; the middle one, 2130969273, is also the sole entry of attrSet34.
 */
public static final int[] attrSet11 = {
	2130968774,2130969273,2130969452,
};
/**
 * Six identifiers; constants exist for every position except 1.
 */
public static final int[] attrSet12 = {
	2130968787,2130968939,2130968972,2130969048,2130969464,2130969468,
};
/**
 * Two identifiers whose first entry, 2130968663, is also the only entry of attrSet15, so both
 * attrSet13Index0 and attrSet15Index0 are 0 and read that same identifier from different arrays.
 */
public static final int[] attrSet13 = {
	2130968663,2130968664,
};
/**
 * Seventeen identifiers, with constants for positions 0 to 12, 15 and 16.
 */
public static final int[] attrSet14 = {
	16842766,2130968651,2130968652,2130968677,2130968939,2130968953,
	2130968984,2130968985,2130969048,2130969059,2130969287,2130969411,
	2130969435,2130969454,2130969457,2130969464,2130969689,
};
/**
 * A single identifier, read through attrSet15Index0.
 */
public static final int[] attrSet15 = {
	2130968663,
};
/**
 * Two identifiers, both named.
 */
public static final int[] attrSet16 = {
	2130969111,2130969204,
};
/**
 * Three identifiers, named by attrSet17Index0 to Index2.
 */
public static final int[] attrSet17 = {
	16843017,16843264,2130969034,
};
/**
 * Two identifiers, both named.
 */
public static final int[] attrSet18 = {
	2130969078,2130969082,
};
/**
 * A single identifier, read through attrSet19Index0.
 */
public static final int[] attrSet19 = {
	16843296,
};
/**
 * Twenty-one identifiers; constants cover positions 0 to 16, 19 and 20.
 */
public static final int[] attrSet20 = {
	16842964,16843191,16843192,16843193,16843194,16843237,
	2130968651,2130968652,2130968869,2130968939,2130969060,2130969062,
	2130969063,2130969064,2130969066,2130969067,2130969435,2130969454,
	2130969457,2130969504,2130969505,
};
/**
 * Three identifiers, all named, drawn from the same values as entries of attrSet9.
 */
public static final int[] attrSet21 = {
	2130968733,2130969451,2130969471,
};
/**
 * Ten identifiers, with positions 0 and 5 left without a constant.
 */
public static final int[] attrSet22 = {
	16843277,2130968894,2130968895,2130968896,2130968897,2130969344,
	2130969421,2130969718,2130969719,2130969720,
};
/**
 * Ten identifiers, all named by attrSet23Index0 to Index9; its first four entries match positions
 * 1 to 4 of attrSet20.
 */
public static final int[] attrSet23 = {
	16843191,16843192,16843193,16843194,2130969092,2130969104,
	2130969105,2130969112,2130969113,2130969117,
};
/**
 * Thirteen identifiers, with constants for positions 0 to 7, 11 and 12.
 */
public static final int[] attrSet24 = {
	16843237,2130968713,2130968735,2130968737,2130968738,2130968739,
	2130968740,2130969435,2130969454,2130969457,2130969498,2130969504,2130969505,
};
/**
 * Holds the same two values in the same order as attrSet26, yet it is a separate array with its
 * own constants, so the two can diverge if either is edited.
 */
public static final int[] attrSet25 = {
	2130968708,2130969690,
};
/**
 * Same contents as attrSet25; attrSet26Index0 and Index1 name both entries.
 */
public static final int[] attrSet26 = {
	2130968708,2130969690,
};
/**
 * Two identifiers, both named; 2130969454 is at position 0 here.
 */
public static final int[] attrSet27 = {
	2130969454,2130969457,
};
/**
 * Three identifiers sharing their last two entries with attrSet29 and differing only at position
 * 0.
 */
public static final int[] attrSet28 = {
	16843958,16844159,2130969203,
};
/**
 * Three identifiers, all named, whose first entry also starts attrSet8 and attrSet43.
 */
public static final int[] attrSet29 = {
	16842804,16844159,2130969203,
};
/**
 * Two identifiers, both named.
 */
public static final int[] attrSet30 = {
	2130968775,2130969120,
};
/**
 * Three identifiers, all named.
 */
public static final int[] attrSet31 = {
	2130969338,2130969513,2130969644,
};
/**
 * Five identifiers, all named.
 */
public static final int[] attrSet32 = {
	16843093,16843097,16843173,2130969241,2130969454,
};
/**
 * Fourteen identifiers, named by attrSet33Index0 to Index13.
 */
public static final int[] attrSet33 = {
	2130968651,2130968939,2130969090,2130969091,2130969096,2130969097,
	2130969101,2130969102,2130969103,2130969115,2130969116,2130969117,
	2130969125,2130969292,
};
/**
 * A single identifier, read through attrSet34Index0.
 */
public static final int[] attrSet34 = {
	2130969273,
};
/**
 * A single identifier, read through attrSet35Index0.
 */
public static final int[] attrSet35 = {
	2130968670,
};
/**
 * Ten identifiers, all named by attrSet36Index0 to Index9.
 */
public static final int[] attrSet36 = {
	2130968864,2130968865,2130968866,2130968867,2130968868,2130968870,
	2130968871,2130968872,2130968873,2130968874,
};
/**
 * Eight identifiers, all named by attrSet37Index0 to Index7.
 */
public static final int[] attrSet37 = {
	16843039,2130968612,2130968625,2130968647,2130968651,2130968652,
	2130968939,2130969283,
};
/**
 * A single identifier, also found at position 1 of attrSet25 and attrSet26.
 */
public static final int[] attrSet38 = {
	2130969690,
};
/**
 * Twenty-six ascending identifiers named by attrSet39Index0 to Index25; the run skips 2130969548
 * and 2130969550, so a position cannot be worked out from the value by subtraction.
 */
public static final int[] attrSet39 = {
	2130969526,2130969527,2130969528,2130969529,2130969530,2130969531,
	2130969532,2130969533,2130969534,2130969535,2130969536,2130969537,
	2130969538,2130969539,2130969540,2130969541,2130969542,2130969543,
	2130969544,2130969545,2130969546,2130969547,2130969549,2130969551,
	2130969552,2130969553,
};
/**
 * Sixteen identifiers; constants name positions 0 to 10, 12 and 14, leaving 11, 13 and 15 unnamed.
 */
public static final int[] attrSet40 = {
	16842901,16842902,16842903,16842904,16842906,16842907,
	16843105,16843106,16843107,16843108,16843692,16844165,
	2130969022,2130969031,2130969558,2130969613,
};
/**
 * A single identifier, read through attrSet41Index0.
 */
public static final int[] attrSet41 = {
	2130969608,
};
/**
 * Sixty-five identifiers, the largest set; its constants cover positions 0 to 54 and 57 to 64, so
 * attrSet42Index10 reads 2130968689 and adding an entry anywhere before the end requires
 * renumbering every later constant.
 */
public static final int[] attrSet42 = {
	16842766,16842906,16843039,16843071,16843088,2130968684,
	2130968685,2130968686,2130968687,2130968688,2130968689,2130968690,
	2130968691,2130968692,2130968693,2130968694,2130968875,2130968876,
	2130968877,2130968878,2130968879,2130968880,2130968945,2130968946,
	2130968947,2130968948,2130968949,2130968950,2130968954,2130968955,
	2130968956,2130968957,2130968958,2130968959,2130968960,2130968963,
	2130969043,2130969044,2130969045,2130969046,2130969051,2130969052,
	2130969053,2130969054,2130969367,2130969368,2130969369,2130969370,
	2130969371,2130969398,2130969399,2130969400,2130969407,2130969408,
	2130969409,2130969454,2130969457,2130969490,2130969491,2130969492,
	2130969493,2130969494,2130969517,2130969518,2130969519,
};
/**
 * Three identifiers, named by attrSet43Index0 to Index2.
 */
public static final int[] attrSet43 = {
	16842804,2130968951,2130968952,
};
}
