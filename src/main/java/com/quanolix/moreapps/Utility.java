/*
 * Holds the app catalog shared by the slide menu and the full list screen in one lazily created
 * instance, and builds the menu's category sections. Public parallel lists hold, per app index, a
 * name, icon, store package and one-based category number; mCateInfo and mCateNoOfApps hold, per
 * category, a descriptive string and an app count. getAppIndexs turns a category into the app
 * indices it contains, listView builds one section per category from them, and openPlayStore opens
 * the store page for a chosen package. A fixed local catalog in three index-aligned arrays adds
 * apps that the list screen shows for one category.
 */
package com.quanolix.moreapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.BaseActivity;
import com.quanolix.MyFavoriteActivity;
import com.quanolix.R;
import com.quanolix.ShowInterstitialAds;

import java.util.ArrayList;

/**
 * Singleton Design Pattern
 * 
 */
public class Utility {

	private final String TAG = getClass().getName();
	private static Utility instance;
	/**
	 * These four lists are read with the same index for the same app, so they must keep equal
	 * length and order.
	 */
	public ArrayList<String> mAppsNames = new ArrayList<String>();
	public ArrayList<Bitmap> mAppsIcons = new ArrayList<Bitmap>();
	public ArrayList<String> mAppsPackage = new ArrayList<String>();
	public ArrayList<Integer> mAppsCateIndex = new ArrayList<Integer>();
	/**
	 * The display name of a category is the text before the first '|' of its entry; an entry
	 * without '|' makes the subSequence calls below throw.
	 */
	public ArrayList<String> mCateInfo = new ArrayList<String>();
	/**
	 * App count per category, used by the menu click handler to turn a row position back into an
	 * app index.
	 */
	public ArrayList<Integer> mCateNoOfApps = new ArrayList<Integer>();
	/**
	 * Scratch references reassigned for every section in listView; the listeners read the category
	 * from the clicked view's id instead, since these end up holding only the last section.
	 */
	private SlideMenuListAdapter adapter;
	private ListView listView;
	private TextView catNameText;
	private View customcomp;
	private ImageView imagbtn;
	
	/**
	 * Category compared in the menu click handler; when it equals the clicked category, 2 instead
	 * of 1 is subtracted from that category's count. The initial -1 matches no category.
	 */
	public int catTobelong = -1;
	/**
	 * Local catalog: entry i here, in mAppsIcon_local and in mPackageName_local describes one app,
	 * so the three arrays must keep the same length and order.
	 */
	public String mAppsName_local[] = {"Art Of Life Daily",
			"Tony Samara",
			"Baseball Legends Daily",
			"Spiritual Awakening",
			"Wisdom Of A Yogi Daily",
			"Spiritual Legends Daily",
			"American Spiritual Masters",
			"How To Be Happy",
			"Zen Wisdom Daily",
			"Upanishad Wisdom Daily",
			"Secrets Of Attraction Daily",
			"Benjamin Franklin Daily",
			"Charles Dickens Daily",
			"Helen Keller Daily",
			"Leo Tolstoy Daily",
			"Living Spiritual Masters",
			"Life Wisdom Daily",
			"Mark Twain Daily",
			"Spiritual Laughs Daily",
			"Rumi Daily",
			"William Shakespeare",
			"Self Growth Daily",
			"Secret Affirmation Daily",
			"Affirmation Gurus",
			"Alan Watts Daily",
			"Lao Tzu Daily",
			"Self Motivation Daily",
			"Bodhidharma Daily",
			"Spiritual Stories Daily",
			"Marianne Williamson daily",
			"Gautama Buddha Daily",
			"Sufi Masters Daily",
			"Life change Affirmations",
			"Meher Baba Daily",
			"Success Secrets Daily",
			"Enlightened Masters",
			"Brian Tracy Daily",
			"J K Rowling Daily",
			"Sant Kabir Daily",
			"Sri Chinmoy Daily",
			"Richard Bach Daily",
			"Steve Jobs Daily",
			"Inner Wisdom Daily",
			"Miguel Ruiz Daily",
			"Norman Vincent Peale",
			"Life Inspiration Daily",
			"Zig Ziglar Daily",
			"Khalil Gibran Daily",
			"Dan Brown Daily",
			"Anand Lehar Daily",
			"Albert Einstein",
			"Enlightenment Daily",
			"Enlightened Mind Daily",
			"Inner Awakening Daily",
			"Adyashanti Daily",
			"Mother Teresa Daily",
			"Nelson Mandela Daily",
			"Wisdom Stories Daily",
			"Sigmund Freud Daily",
			"Joel Osteen Daily",
			"Shirdi Sai Baba Daily",
			"Dhamma Wisdom daily",
			"Anthony De Mello",
			"Spiritual Answers Daily",
			"Spiritual Wisdom Daily",
			"Srimad Bhagavatam Daily",
			"Confucius Daily",
			"Grandma's Moral Stories",
			"Oprah Winfrey Daily",
			"Desmond Tutu Daily",
			"Mulla Nassrudin Daily",
			"Dale Carnegie Daily",
			"Ayn Rand Daily",
			"Zen Masters Daily",
			"Self Realization Daily",
			"Chanakya Daily",
			"Papaji Daily",
			"Zen Stories Daily",
			"Himalayan Masters Daily",
			"Gandhi Daily",
			"Socrates Daily",
			"Mooji Daily",
			"Nisargadatta Daily",
			"Zen Sayings Daily",
			"Zhuangzi Daily",
			"Amma Daily",
			"Who Am I Daily",
			"Aristotle Daily",
			"Feminine Daily",
			"Plato Daily",
			"Vivekananda Vaani",
			"Sathya Sai Daily",
			"Sivananda Daily",
			"Anandamayi Daily",
			"Ramana Maharishi Daily",
			"Sri Bhagavad Gita",
			"Paulo Coelho Daily",
			"Anand Sahib Daily",
			"Guru Nanak Daily",
			"Sukhmani Sahib Daily",
			"Jap Ji Sahib Daily",
			"Jaap Sahib Daily"};
	/**
	 * Drawable ids that the list screen decodes into icons for local entries.
	 */
	public int mAppsIcon_local[] = {R.drawable.art_of_life,
			R.drawable.tony_samara,
			R.drawable.baseball_legends,
			R.drawable.spiritual_awakening,
			R.drawable.wisdom_yogi,
			R.drawable.spiritual_legends,
			R.drawable.american_spiritual,
			R.drawable.how_to_happy,
			R.drawable.zen_wisdom,
			R.drawable.upanishad,
			R.drawable.secrets_attraction,
			R.drawable.benjamin_franklin,
			R.drawable.charles_dickens,
			R.drawable.helen_keller,
			R.drawable.leo_tolstoy,
			R.drawable.living_spiritual,
			R.drawable.life_wisdom,
			R.drawable.mark_twain,
			R.drawable.spiritual_laughs,
			R.drawable.rumi,
			R.drawable.william_shakespeare,
			R.drawable.self_growth,
			R.drawable.secret_affirmation,
			R.drawable.affirmation_gurus,
			R.drawable.alan_watts_img,
			R.drawable.lao_img,
			R.drawable.self_motivation,
			R.drawable.bodhidharma,
			R.drawable.spiritual_stories,
			R.drawable.marianne_williamson,
			R.drawable.gautama_buddha,
			R.drawable.sufi_masters,
			R.drawable.life_change_aff,
			R.drawable.meher_baba,
			R.drawable.success_secrets,
			R.drawable.enlightened_masters,
			R.drawable.brian_tracy,
			R.drawable.jk_rowling,
			R.drawable.sant_kabir,
			R.drawable.sri_chinmoy,
			R.drawable.richard_bach,
			R.drawable.steve_jobs,
			R.drawable.inner_wisdom,
			R.drawable.miguel_ruiz,
			R.drawable.norman_vincent,
			R.drawable.life_inspiration,
			R.drawable.zig_ziglar,
			R.drawable.khalil_gibran,
			R.drawable.dan_brown,
			R.drawable.anand_lehar,
			R.drawable.albert_einstein,
			R.drawable.enlightenment_img,
			R.drawable.enlightened_mind,
			R.drawable.awakening_img,
			R.drawable.adyashanti_img,
			R.drawable.mother_teresa_img,
			R.drawable.nelson_mandela_img,
			R.drawable.wisdom_stories,
			R.drawable.sigmund_freud_img,
			R.drawable.joel_osteen,
			R.drawable.shirdi_sai,
			R.drawable.dhamma_wisdom,
			R.drawable.anthony_de_mello,
			R.drawable.spiritual_answers,
			R.drawable.spiritual_wisdom,
			R.drawable.srimad_bhagavatam,
			R.drawable.confucius_img,
			R.drawable.grandma_moral,
			R.drawable.oprah_winfrey_img,
			R.drawable.desmond_tutu,
			R.drawable.mullanassrudin,
			R.drawable.dale_carnegie,
			R.drawable.ary_rand_img,
			R.drawable.zen_master_img,
			R.drawable.self_relization,
			R.drawable.chanakya_img,
			R.drawable.papaji_img,
			R.drawable.zen_stories,
			R.drawable.himalayan_img,
			R.drawable.gandhi_img,
			R.drawable.socrates_img,
			R.drawable.mooji_img,
			R.drawable.nisargadatta,
			R.drawable.zen_sayings,
			R.drawable.zhuangzi_img,
			R.drawable.amma_img,
			R.drawable.whoami_img,
			R.drawable.aristotle_img,
			R.drawable.feminine_img,
			R.drawable.plato_img,
			R.drawable.vivekananda_img,
			R.drawable.satya_sai_img,
			R.drawable.sivananda_img,
			R.drawable.anandamayi_img,
			R.drawable.ramana_img,
			R.drawable.giti_daily_img,
			R.drawable.paulocoelho,
			R.drawable.anand_sahib,
			R.drawable.nanak_img,
			R.drawable.sukhmani_img,
			R.drawable.jap_sahib_img,
			R.drawable.jaap_sahib_img
			};
	/**
	 * Store package ids opened when a local entry is tapped on the list screen.
	 */
	public String mPackageName_local[] = {"com.art.life.daily",
			"com.tony.samara.android",
			"com.baseball.legends.daily",
			"com.spiritual.awakening.daily",
			"com.wisdom.yogi.daily",
			"com.spiritual.legends.daily",
			"com.american.spiritual.masters.daily",
			"com.how.be.happy.daily",
			"com.zen.wisdom.daily",
			"com.upanishad.wisdom.daily",
			"com.secrets.of.attraction",
			"com.benjamin.franklini.dailyapp",
			"com.charles.dickens.daily",
			"com.helen.keller.daily",
			"com.leo.tolstoy.daily",
			"com.living.spiritual.masters.daily",
			"com.life.wisdom.daily",
			"com.mark.twain.daily",
			"com.spiritual.laughs.daily",
			"com.rumi.daily.android",
			"com.william.shakespeare.daily",
			"com.self.growth.daily",
			"com.secret.affirmation.daily",
			"com.affirmation.gurus.daily",
			"com.alanwatts.daily",
			"com.lao.tzu",
			"com.self.motivation",
			"com.bodhidharma.daily",
			"com.spiritual.stories.daily",
			"com.marianne.williamson",
			"com.gautama.buddha.android",
			"com.sufimaster.daily",
			"com.life.changing.affirmations.daily",
			"com.meher.baba.daily",
			"com.success.secrets.daily",
			"com.enlightened.masters",
			"com.brian.tracy.daily",
			"com.rowling.daily",
			"com.sant.kabir.daily",
			"com.sri.chinmoy.daily",
			"com.richard.bach.daily",
			"com.steve.jobs",
			"com.inner.wisdom",
			"com.miguel.ruiz.daily",
			"com.norman.vincent.daily",
			"com.life.inspiration.daily",
			"com.zig.ziglar.daily",
			"com.khalil.gibran",
			"com.dan.brown.daily",
			"com.anand.lehar",
			"com.alberteinstein.daily",
			"com.enlightenment.daily",
			"com.enlightened.mind",
			"com.awaken.daily",
			"com.adyashanti.daily",
			"com.mother.teresa",
			"com.nelson.mandela",
			"com.wisdom.stories.daily",
			"com.sigmund.freud",
			"com.joelosteen.dailyapp",
			"com.shirdi.sai.baba",
			"com.dhamma.wisdom",
			"com.anthony.de.mello",
			"com.spiritual.answers",
			"com.spiritual.wisdom",
			"com.srimad.bhagavatam",
			"com.confucius",
			"com.grandmas.moral.stories.daily",
			"com.oprah.winfrey.daily",
			"com.desmond.tutu",
			"com.mulla.nassrudin.daily",
			"com.dale.carnegie",
			"com.ayn.rand",
			"com.zenmaster.daily",
			"com.self.realization",
			"com.chanakyadaily",
			"com.papajidaily",
			"com.zenstories.daily",
			"com.himalayan.daily",
			"com.gandhidaily",
			"com.socrates.daily",
			"com.mooji.daily",
			"com.nisargadatta.daily",
			"com.zen.saying.daily",
			"com.zhuangzi",
			"com.amma.daily",
			"com.whoami.daily",
			"com.aristotle.daily",
			"com.feminine",
			"com.plato.daily",
			"com.vivekananda.vaani",
			"com.sathyasaidaily",
			"com.sivananda.daily",
			"com.anandamayidaily",
			"com.ramana.dailyapp",
			"com.bhagavad.gita.android.dailyapp",
			"com.paulo.android",
			"com.anand.sahib",
			"com.guru.nanak.daily",
			"com.sukhmani.sahib.daily",
			"com.jap.sahib.daily",
			"com.jaap.sahib.daily"
			};

	/**
	 * Creates the instance on the first call and returns that same one afterwards, so every caller
	 * shares the lists above.
	 */
	public static Utility getInstance() {
		if (instance == null) {
			instance = new Utility();
		}
		return instance;
	}

	/* Get Apps Index */
	public ArrayList<Integer> getAppIndexs(int category) {
		// Collects, in ascending order, each app index whose stored category equals category+1;
		// with mAppsCateIndex [1,2,1] and category 0 the result is [0,2], and a category with no
		// apps gives an empty list.
		int length = mAppsCateIndex.size();
		ArrayList<Integer> mAppIndex = new ArrayList<Integer>();
		for (int i = 0; i < length; i++) {
			if (mAppsCateIndex.get(i) == category + 1) {
				mAppIndex.add(i);
			}
		}
		return mAppIndex;
	}

	/**
	 * Adds one section per category to list, from the last category to the first, each with a
	 * title, a button opening the full list screen and a preview list of up to three apps.
	 */
	public void listView(final Activity activity, BaseActivity base, final MyFavoriteActivity fav, LinearLayout list) {
		try {
			int len = mCateInfo.size();
			
			for (int i = len - 1; i >= 0; i--) {
				// Inflates with the favorites activity when one is passed, otherwise with the base
				// activity; the same choice is made for the intent and the adapter below.
				customcomp = LayoutInflater.from(fav==null?base:fav).inflate(R.layout.more_apps_menu, null);
				// Ids encode the category: section i+10, button i+100, preview list i, so the
				// handlers can recover i from the clicked view.
				customcomp.setId(i+10);
				String CatName = mCateInfo.get(i);
				catNameText = (TextView) customcomp.findViewById(R.id.catName);
				catNameText.setText(CatName.subSequence(0, CatName.indexOf("|")));
				imagbtn = (ImageView) customcomp.findViewById(R.id.ViewAllApps);
				imagbtn.setId(i + 100);
				imagbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// An interstitial is requested before the full list screen is started.
						ShowInterstitialAds.getInstance().showInterstitial();
						Intent intent = new Intent(fav==null?base:fav,
								MoreAppsActivity.class);
						// Strips the button offset: the button for category 3 has id 103, and 103
						// % 100 gives 3.
						intent.putExtra("Cateposition", v.getId() % 100);
						String str = mCateInfo.get(v.getId() % 100);
						intent.putExtra("appCateName",
								str.subSequence(0, str.indexOf("|")));
						activity.startActivity(intent);
					}
				});
				listView = (ListView) customcomp.findViewById(R.id.list_view);
				adapter = new SlideMenuListAdapter(fav==null?base:fav, mAppsNames, mAppsIcons, getAppIndexs(i), mCateNoOfApps.get(i));
				listView.setId(i);
				listView.setAdapter(adapter);
				// Sizes the preview list to the total height of its rows once the adapter is set.
				setListViewHeightBasedOnChildren(listView);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					int reduceCatTobelong = 1;
					@Override
					public void onItemClick(AdapterView<?> catPositions, View view, int position, long arg3) {
						try {
							int catPosition = catPositions.getId();
							if(catTobelong == catPosition)reduceCatTobelong = 2;
							else reduceCatTobelong = 1;
							// Reverses the preview adapter's ordering: with a count of 5 and
							// offset 1, position 0 reads getAppIndexs(cat).get(4), the last entry;
							// when catTobelong equals the category the offset is 2 and position 0
							// reads entry 3.
							int noOfApps = mCateNoOfApps.get(catPosition) - reduceCatTobelong;
							// Clears the slide-menu flag on whichever host is the caller: the base
							// activity when activity is a BaseActivity, otherwise the favorites
							// activity.
							if(activity instanceof BaseActivity)base.isSlideMenuOpen = false;
							else fav.isSlideMenuOpen = false;
							openPlayStore(mAppsPackage.get(getAppIndexs(catPosition).get(noOfApps-position)),activity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				list.addView(customcomp);
				
				// Waits 30 ms on the calling thread after each section; an interrupt jumps to the
				// outer catch and skips the remaining categories.
				Thread.sleep(30);
				

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* Open Play Store */
	public void openPlayStore(String packageName,Activity activity) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The market: scheme asks an installed store app to show the details page for
			// packageName.
			intent.setData(Uri.parse("market://details?id=" + packageName));
			activity.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			// With no app able to handle the market: URI, the exception is swallowed and nothing
			// opens.
			anfe.getMessage();
		}  catch (Exception e) {
				e.printStackTrace();
		}
	}

	/**
	 * Sets the list's height to the sum of its rows' measured heights plus one divider between
	 * each pair; with three rows of 60 px and a 2 px divider the height becomes 184.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		try{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Passes the previous row back as convertView, so one view is reused to measure every
			// row.
			view = listAdapter.getView(i, view, listView);
			if (i == 0)
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));

			// Height is measured unbounded so each row reports its full natural height.
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
		}catch(Exception e){
			// Any failure is logged and the list keeps its current height.
			Log.e(TAG,"setListViewHeightBasedOnChildren Exception" + e);
		}
	}
}
