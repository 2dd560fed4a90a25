/*
 * Maps each selectable sound set to its raw audio resources and to a string-array resource that
 * holds the display names of those sounds. The two tables are parallel: row i of samplesIds and
 * entry i of samplesNames describe the same set, and there are eight of each. Callers choose a set
 * by its row index and a sound by its position in that row. getSampleName turns such a pair into
 * the text shown to the user.
 */
package metronome;

import android.content.Context;
import android.content.res.Resources;

import com.misopeth.progressivemetronome.R;

public final class Samples {
	
	/**
	 * Outer index selects the set, inner index the sound within it. Rows differ in length (17, 28,
	 * 29, 14, 4, 4, 8 and 36 entries), so a sound position that is valid in one set can be out of
	 * range in another. For example, position 5 exists in set 0 but not in set 4.
	 */
	public final static int[][] samplesIds = {
		{
			R.raw.m_001_clickhigh, 			R.raw.m_002_clickmedium, 			R.raw.m_003_clicklow, 
			R.raw.m_004_softclickhigh, 		R.raw.m_005_softclicklow,
			R.raw.m_006_electronicbeathigh, R.raw.m_007_electronicbeatmedium, 	R.raw.m_008_electronicbeatlow,
			R.raw.m_009_woodenclickhigh, 	R.raw.m_010_woodenclickmedium, 		R.raw.m_011_woodenclicklow, 
			R.raw.m_012_acidhigh,			R.raw.m_013_acidmedium,				R.raw.m_014_acidlow,
			R.raw.m_015_basshigh,			R.raw.m_016_bassmedium,				R.raw.m_017_basslow
		},{
			R.raw.e_001_bassdrum01, R.raw.e_002_bassdrum02, R.raw.e_003_bassdrum03, R.raw.e_004_bassdrum04, R.raw.e_005_bassdrum05, 
			R.raw.e_006_bassdrum06, R.raw.e_007_bassdrum07, R.raw.e_008_bassdrum08, R.raw.e_009_bassdrum09, R.raw.e_010_bassdrum10, 
			R.raw.e_011_bassdrum11, R.raw.e_012_bassdrum12, 
			R.raw.e_013_snare01, 	R.raw.e_014_snare02,	R.raw.e_015_snare03, R.raw.e_016_snare04, R.raw.e_017_snare05, 
			R.raw.e_018_rimshot01, 	R.raw.e_019_rimshot02, 	R.raw.e_020_rimshot03,
			R.raw.e_021_hat01, 		R.raw.e_022_hat02, 		R.raw.e_023_hat03, 	R.raw.e_024_hat04, R.raw.e_025_hat05, 
			R.raw.e_026_hat06, 		R.raw.e_027_hat07, 		R.raw.e_028_hat08
		},{
			R.raw.r_001_bassdrum01, R.raw.r_002_bassdrum02, R.raw.r_003_bassdrum03, R.raw.r_004_bassdrum04, 
			R.raw.r_005_snare01, 	R.raw.r_006_snare02, 	R.raw.r_007_snare03, 	R.raw.r_008_snare04, 
			R.raw.r_009_rimshot01, 	R.raw.r_010_rimshot02,
			R.raw.r_011_hatclosed01, R.raw.r_012_hatclosed02, R.raw.r_013_hatclosed03, 
			R.raw.r_014_hatsemi01, 	R.raw.r_015_hatsemi02, 	R.raw.r_016_hatsemi03, 
			R.raw.r_017_hatopened01, R.raw.r_018_hatopened02, R.raw.r_019_hatopened03, 
			R.raw.r_020_ride01, 	R.raw.r_021_ride02, 	R.raw.r_022_ridebell01, 	R.raw.r_023_ridebell02, 
			R.raw.r_024_crash01, 	R.raw.r_025_crash02, 	R.raw.r_026_splash01, 	R.raw.r_027_splash02,
			R.raw.r_028_china01, 	R.raw.r_029_china02
		},{
			R.raw.s_s_001_bassdrum, R.raw.s_s_002_sidestick, R.raw.s_s_003_acousticsnare, R.raw.s_s_004_handclap,
			R.raw.s_s_005_electricsnare, R.raw.s_s_006_closedhihat, R.raw.s_s_007_pedalhihat, R.raw.s_s_008_openhihat,
			R.raw.s_s_009_crash, R.raw.s_s_010_ride01, R.raw.s_s_011_ride02, R.raw.s_s_012_ridebell, R.raw.s_s_013_china, 
			R.raw.s_s_014_splash
		},{
			R.raw.s_p_001_bassdrum, R.raw.s_p_002_sidestick, R.raw.s_p_003_acousticsnare, R.raw.s_p_004_electricsnare
		},{
			R.raw.s_b_001_bassdrum,	R.raw.s_b_002_sidestick, R.raw.s_b_003_acousticsnare, R.raw.s_b_004_electricsnare
		},{
			R.raw.s_t_001_bassdrum, R.raw.s_t_002_sidestick, R.raw.s_t_003_snare, R.raw.s_t_004_handclap,
			R.raw.s_t_005_closedhihat, R.raw.s_t_006_pedalhihat, R.raw.s_t_007_openhihat, R.raw.s_t_008_crash
		},{
			R.raw.o_001_bassdrum, R.raw.o_002_sidestick, R.raw.o_003_snare, R.raw.o_004_timbal01,
			R.raw.o_005_timbal02, R.raw.o_006_timbal03, R.raw.o_007_timbal04, R.raw.o_008_timbal05, R.raw.o_009_timbal06,
			R.raw.o_010_timbal07, R.raw.o_011_tambourine, R.raw.o_012_cymbals01, R.raw.o_013_cymbals02, R.raw.o_014_cowbell,
			R.raw.o_015_vibraslap, R.raw.o_016_hibongo, R.raw.o_017_lowbongo, R.raw.o_018_mutehiconga, R.raw.o_019_openhiconga,
			R.raw.o_020_lowconga, R.raw.o_021_hightimbale, R.raw.o_022_lowtimbale, R.raw.o_023_castanets, R.raw.o_024_cabasa,
			R.raw.o_025_maracas, R.raw.o_026_shortwhistle, R.raw.o_027_longwhistle, R.raw.o_028_shortguiro,
			R.raw.o_029_longguiro, R.raw.o_030_claves, R.raw.o_031_hiwoodblock, R.raw.o_032_lowwoodblock,
			R.raw.o_033_mutecuica, R.raw.o_034_opencuica, R.raw.o_035_mutetriangle, R.raw.o_036_opentriangle
		}
	};
		
	/**
	 * Must stay in the same order as the rows of samplesIds. getSampleName indexes this array with
	 * the same set number, and a reordering would show names from the wrong set.
	 */
	public final static int[] samplesNames = {
		R.array.samples_metronome, R.array.samples_electronic, R.array.samples_rock,
		R.array.samples_soundfont_standard, R.array.samples_soundfont_power, R.array.samples_soundfont_brush,
		R.array.samples_soundfont_tr808, R.array.samples_orchestral
	};
	
	/**
	 * Loads the whole string array for set sample on each call and returns element value. For
	 * example, sample 4 and value 3 yield the fourth name in samples_soundfont_power. An index
	 * outside either the table or the loaded array throws ArrayIndexOutOfBoundsException.
	 */
	public static String getSampleName(Context context, int sample, int value) {
		Resources res = context.getResources();
		return res.getStringArray(samplesNames[sample])[value];
	}
}
