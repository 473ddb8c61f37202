/*
 * Shows the shop's themes as a swipeable popup over a dimmed window, previews the selected one,
 * and walks the user through buying it. onCreate takes the list from ZaldaliaShop.curItemList and
 * the start index from the intent. Each page change shows either a network preview image or a
 * dummy keyboard drawn with the item's theme and sound, which are written into SettingManager
 * preferences. The set button reports the click to the server, then either opens confirmation
 * popups or launches an outside app. Request codes 1 to 3 chain a coin check, an optional payment
 * activity and a server call whose reply lands in one of two Handlers, which record the theme,
 * update old_theme and old_sound, and close the popup.
 */
package com.zaldalia.swipecorrection.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zaldalia.swipecorrection.ZaldaliaSound;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.billing.ZaldaliaAuth;
import com.zaldalia.swipecorrection.billing.ZaldaliaGoogleActivity;
import com.zaldalia.swipecorrection.billing.ZaldaliaNaverActivity;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;
import com.zaldalia.swipecorrection.keyboard.KeyboardView;
import com.zaldalia.swipecorrection.keyboard.LatinKeyboard;
import com.zaldalia.swipecorrection.settings.DummyKeyboardView;
import com.zaldalia.swipecorrection.settings.OnlyOkBtnPopup;
import com.zaldalia.swipecorrection.settings.YorNPopup;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleCycle;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleItem;
import com.zaldalia.swipecorrection.utils.CircularQueue;
import com.zaldalia.tutorial.TutorialUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 상점에서 파는 테마의 리스트를 슬라이딩 창으로 표시해줌
 * 화폐 보유액 확인해서 화폐 충분하면 바로 구매 진행, 화폐 부족 시 화폐 충전함
 */
public class PopupSlidingItemList extends Activity {
  /**
   * Intent extra holding the index into ZaldaliaShop.curItemList of the page to open first; when
   * it is absent, page 0 opens.
   */
  public static final String PARAM_CUR_INDEX = "ItemCurIdx";

  /**
   * Set in every onCreate to the app's data directory plus /shop/preview/; being static, it holds
   * the value from the most recent instance.
   */
  static public String PATH_STORAGE_SHOPITEM;

  private final int VISIBLE = View.VISIBLE;
  private final int INVISIBLE = View.INVISIBLE;
  private final int GONE = View.GONE;

  private Tracker mTracker;

  private WrapContentHeightViewPager itemPager;
  private PagerContainer mItemContainer;
  private LinearLayout dummyKeyboardLayout;
  private FadeInNetworkImageView previewImage;

  private ZaldaliaShopSettingManager mShopManager;

  private SharedPreferences mPref;
  private SharedPreferences.Editor mEditor;

  private DummyKeyboardView mDummyInputView;
  private LatinKeyboard mCurLanguageKeyboard;
  private SettingManager.KeyboardType curKeyboardType;
  /**
   * Cyclic list of the enabled languages in SettingManager.Language order; its cursor marks the
   * language whose keyboard is previewed, and the language key moves it on.
   */
  private CircularQueue LANGS;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Initialised first because the set button and the purchase calls below go through
    // ZaldaliaAuth.getInstance().
    ZaldaliaAuth.init(this);

    WindowManager.LayoutParams winLayoutParams = new WindowManager.LayoutParams();
    // Dims whatever lies behind this popup window, at a dim amount of 0.75.
    winLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    winLayoutParams.dimAmount = 0.75f;
    getWindow().setAttributes(winLayoutParams);

    setContentView(R.layout.shop_popup_sliding_itemlist);

    mItemContainer = (PagerContainer) findViewById(R.id.sliding_shopping_item_containter);
    itemPager = (WrapContentHeightViewPager) mItemContainer.getViewPager();
    dummyKeyboardLayout = (LinearLayout) findViewById(R.id.keyboardLayout);
    mDummyInputView = (DummyKeyboardView) findViewById(R.id.keyboard);
    previewImage = (FadeInNetworkImageView) findViewById(R.id.previewImage);
    previewImage.setClickable(true);

    mShopManager = ZaldaliaShopSettingManager.getManager(getBaseContext());
    mPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    mEditor = mPref.edit();

    PATH_STORAGE_SHOPITEM = getApplicationInfo().dataDir + "/shop/preview/";

    // The list is shared through a static field in ZaldaliaShop, not the intent; when it is null
    // there is nothing to page through, so the popup closes and the return skips the rest of
    // setup.
    mItemList = ZaldaliaShop.curItemList;
    if (mItemList == null) {
      finish();
      return;
    }
    // The index must lie within mItemList, since get is called on it with no check.
    curPosition = getIntent().getIntExtra(PARAM_CUR_INDEX, 0);
    ShoppingItem current = mItemList.get(curPosition);

    // Items from the outside provider preview as a network image, and built-in items preview on
    // the dummy keyboard; any other provider string leaves both views as the layout set them.
    if(current.provider.equals("Cogul")){
      dummyKeyboardLayout.setVisibility(INVISIBLE);
      previewImage.setVisibility(VISIBLE);

      ImageLoader mImageLoader = ZaldaliaApplication.getInstance().getImageLoader();
      previewImage.setImageUrl(current.urlImage, mImageLoader);
    } else if(current.provider.equals("zaldalia")) {
      dummyKeyboardLayout.setVisibility(VISIBLE);
      previewImage.setVisibility(INVISIBLE);

      ToggleCycle tcTheme = ToggleCycle.getToggleCycle( this, R.xml.toggle_theme);
      ToggleCycle tcSound = ToggleCycle.getToggleCycle( this, R.xml.toggle_sound);
      // The item id is mapped through the theme toggle cycle to the THEME preference value the
      // dummy keyboard draws with.
      SettingManager.setPrefValue(SettingManager.Feature.THEME.getKey(), tcTheme.mQueue.getselectItem(mItemList.get(curPosition).id));
      // A mapped sound value of 0 falls back to ZaldaliaShop.old_sound, so a theme without its own
      // sound keeps the one used before.
      if ((tcSound.mQueue.getselectItem(mItemList.get(curPosition).id)).intValue() != 0)
      {
        SettingManager.setPrefValue(SettingManager.Feature.SOUND.getKey(), tcSound.mQueue.getselectItem(mItemList.get(curPosition).id));
      } else {
        SettingManager.setPrefValue(SettingManager.Feature.SOUND.getKey(), ZaldaliaShop.old_sound);
      }
    }

    ItemPagerAdapter itemPagerAdapter = new ItemPagerAdapter(this);
    itemPager.setAdapter(itemPagerAdapter);
    // Keeps up to five pages on each side of the current one alive, so nearby cards are not
    // rebuilt while swiping.
    itemPager.setOffscreenPageLimit(5);
    itemPager.setPageMargin( ZaldaliaShopSettingManager.dpToPx(10));
    // With clipping off and a 10dp page margin, neighbouring cards can show beside the current one
    // inside PagerContainer.
    itemPager.setClipChildren(false);
    // The start page is set before the listener is attached, so its preview comes from the code
    // above rather than from onPageSelected.
    itemPager.setCurrentItem(curPosition);
    itemPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
    itemPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
      @Override
      public void onPageScrollStateChanged(int state) {}
      @Override
      public void onPageSelected(int position) {
        ShoppingItem curItem = mItemList.get(position);
        curPosition = position;

        if(curItem.provider.equals("Cogul")){
          dummyKeyboardLayout.setVisibility(INVISIBLE);
          previewImage.setVisibility(VISIBLE);

          ImageLoader mImageLoader = ZaldaliaApplication.getInstance().getImageLoader();
          previewImage.setImageUrl(curItem.urlImage, mImageLoader);
        } else if(curItem.provider.equals("zaldalia")){
          dummyKeyboardLayout.setVisibility(VISIBLE);
          previewImage.setVisibility(INVISIBLE);

          ToggleCycle tcTheme = ToggleCycle.getToggleCycle( PopupSlidingItemList.this, R.xml.toggle_theme);
          SettingManager.setPrefValue(SettingManager.Feature.THEME.getKey(), tcTheme.mQueue.getselectItem(curItem.id));
          ToggleCycle tcSound = ToggleCycle.getToggleCycle( PopupSlidingItemList.this, R.xml.toggle_sound);
          if ((tcSound.mQueue.getselectItem(mItemList.get(curPosition).id)).intValue() != 0)
          {
            SettingManager.setPrefValue(SettingManager.Feature.SOUND.getKey(), tcSound.mQueue.getselectItem(mItemList.get(curPosition).id));
          } else {
            SettingManager.setPrefValue(SettingManager.Feature.SOUND.getKey(), ZaldaliaShop.old_sound);
          }

          // Only the keyboard branch rebuilds the dummy keyboard, so it picks up the preferences
          // just written.
          adjustKeyboardView();
        }
      }
    });

    // 밖 영역에 클릭 리스너 지정
    findViewById(R.id.dimmedArea).setOnClickListener(mOutsideClickListener);
    mItemContainer.setClickable(true);

    // A language joins the cycle only when its enabled preference is true, defaulting to the
    // enum's enabled field.
    LANGS = new CircularQueue();
    for (SettingManager.Language lang: SettingManager.Language.values()) {
      if (mPref.getBoolean(lang.getEnabledKey(), lang.enabled)) {
        LANGS.addItem(lang);
      }
    }

    // The cursor starts on the language of the stored keyboard type, EN_QWERTY when none is
    // stored; the name must be a key of mKeyboardTypeMap, or reading language from the null result
    // throws.
    String curKeyboardTypeName = mPref.getString("prefKey_curLanguageKeyboardType", SettingManager.KeyboardType.EN_QWERTY.name());
    final SettingManager.KeyboardType curKeyboardType = SettingManager.mKeyboardTypeMap.get(curKeyboardTypeName);
    LANGS.setCursor(curKeyboardType.language);

    // Runs only after LANGS is filled, because adjustKeyboardView reads its current item.
    adjustKeyboardView();

    //get tracker
    mTracker = ZaldaliaApplication.getInstance().getDefaultTracker();
    // Analytics hits carry the user id only when one is known.
    if(ZaldaliaApplication.userID != null)
      mTracker.set("&uid", ZaldaliaApplication.userID);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Closes the dummy keyboard and clears its listener so it stops calling back into this
    // finished activity.
    mDummyInputView.closing();
    mDummyInputView.removeCallbacks(null);
    mDummyInputView.setOnKeyboardActionListener(null);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Sets ToggleCycle.sample again, and reloads the owned-theme set that instantiateItem checks
    // when it builds a card.
    ToggleCycle.sample = true;
    mShopManager.setThemeKeySet();
  }

  /**
   * Builds one detail card per entry of mItemList on demand; the inflated view itself is the page
   * key, which is why isViewFromObject compares by identity.
   */
  private class ItemPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater = null;

    public ItemPagerAdapter(Context context) {
      this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      /* 넘어가는 slide 그리기 */
      View view = inflater.inflate(R.layout.shopping_item_details, null);
      LinearLayout backgroundLayout = (LinearLayout) view.findViewById(R.id.backgroundLayout);
      ImageView mIconView = (ImageView) view.findViewById(R.id.ivIcon);
      TextView mTitleView = (TextView) view.findViewById(R.id.tvTitle);
      TextView mProviderView = (TextView) view.findViewById(R.id.tvProvider);
      TextView mPriceView = (TextView) view.findViewById(R.id.tvPrice);
      TextView mDescriptionView = (TextView) view.findViewById(R.id.tvDesc);
      final LinearLayout optionLayout = (LinearLayout) view.findViewById(R.id.optionlayout);
      optionLayout.setGravity(Gravity.CENTER);
      LinearLayout mBtnSet = (LinearLayout) view.findViewById(R.id.btnSet);
      TextView mLabelOfBtnSet = (TextView) view.findViewById(R.id.btnDownloadLabel);
      TextView mDownloadSource = (TextView) view.findViewById(R.id.download_source);

      ArrayList<ImageView> imgOptions = new ArrayList<ImageView>();
      final ShoppingItem item = mItemList.get(position);

      // The labelled block lets break done leave the loop at the first built-in item whose value
      // equals the id; with no match the icon keeps its inflated state.
      if(item.provider.equals("zaldalia")) {
        done:
        {
          for (ToggleItem builtInItem : ZaldaliaShopSettingManager.mBuiltInItems) {
            if (item.id == builtInItem.mValue) {
              mIconView.setImageDrawable(builtInItem.mIcon);
              break done;
            }
          }
        }
      } else if(item.provider.equals("Cogul")) {
        mIconView.setImageDrawable(getResources().getDrawable(R.drawable.logo_cogul));
      }
      mTitleView.setText(item.title);
      mProviderView.setText(item.provider);
      mPriceView.setText(item.price);

      // A null or empty description hides its text view instead of leaving a blank line.
      if(item.description != null && item.description.length() > 0) {
        mDescriptionView.setText(item.description);
      } else {
        mDescriptionView.setVisibility(View.GONE);
      }

      // Built-in themes with more than one colour variation get a row of tappable swatches; one
      // variation or none hides the row, as it does for every other provider.
      if(item.provider.equals("zaldalia")) {
        for (ToggleItem builtInItem : ZaldaliaShopSettingManager.mBuiltInItems) {
          if (item.id == builtInItem.mValue) {
            loadColorVariations(imgOptions, builtInItem.mRef );
            break;
          }
        }
        if(imgOptions.size() > 1) {
          optionLayout.setVisibility(VISIBLE);
          optionLayout.removeAllViewsInLayout();
          for (int i = 0; i<imgOptions.size(); i++)
            optionLayout.addView(imgOptions.get(i));
        } else {
          optionLayout.setVisibility(GONE);
        }
      } else {
        optionLayout.setVisibility(GONE);
      }

      // Built-in items hide the download-source label; other items keep the layout's setting.
      if(item.provider.equals("zaldalia")) {
        mDownloadSource.setVisibility(GONE);
      }

      mBtnSet.setOnClickListener(mSetBtnClickListener);

      // Items already in the owned set show a grey completed label and lose the click listener, so
      // this card cannot start a second purchase.
      if(mShopManager.getThemeKeySet().contains(item.id)){
        // 이미 추가된 항목이라면
        mLabelOfBtnSet.setText(getResources().getString(R.string.zaldalia_download2_complete));
        mLabelOfBtnSet.setTextColor(getResources().getColor(R.color.light_grey));
        mBtnSet.setOnClickListener(null);
      } else {
        // 이미 추가되지 않았던 항목이라면
        mBtnSet.setOnClickListener(mSetBtnClickListener);
      }

      backgroundLayout.setClickable(true);
      view.setTag(position);
      // The pager expects instantiateItem to add the view to the container itself; the same view
      // is returned as the page key.
      container.addView(view);

      return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      View view = (View) object;
      container.removeView(view);
    }

    @Override
    public int getCount() {
      return mItemList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {}
  }

  /**
   * A tap on the dimmed area around the cards closes the popup.
   */
  private View.OnClickListener mOutsideClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      finish();
    }
  };

  /**
   * Assigned in onCreate from ZaldaliaShop.curItemList; every card and the set button index into
   * it.
   */
  private ArrayList<ShoppingItem> mItemList = null;
  /**
   * Index of the page on screen, written by onCreate and onPageSelected and read by the set
   * button.
   */
  private int curPosition = 0;
  /**
   * One listener serves every card, so it always acts on the item at curPosition, not on the card
   * the tapped button belongs to.
   */
  private View.OnClickListener mSetBtnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      final ShoppingItem item = mItemList.get(curPosition);

      SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
      // Reports the click with the stored googleID ("0" when absent) and the theme id; the null
      // handler means no reply is processed.
      String param = "auth=AUTH_KEY_PLACEHOLDER";
      param += "&googleID=" + mPrefs.getString("googleID", "0");
      param += "&themeID=" + item.id;
      // 클릭한 유저의 googleID를 서버에 등록해둠
      ZaldaliaAuth.getInstance().servercall(null, param, ZaldaliaAuth.DOWNLOADCLICK);

      if (item.provider.equals("zaldalia")) {
        // A price text equal to the localised free string costs 0 coins; any other price is
        // charged as 1000 coins.
        if (item.price.equals(getString(R.string.free))) // 무료이면
        {
          BuyTheme(item.id, 0);
        } else // 유료이면
        {
          BuyTheme(item.id, 1000);
        }
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Theme")
                .setAction("Download")
                .setLabel(item.title)
                .build());
      } else if (item.provider.equals("Cogul")) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Theme")
                .setAction("Download")
                .setLabel(item.title)
                .build());

        Intent intent;

        // getLaunchIntentForPackage returns null when the package is not installed, which selects
        // the store-page branch.
        intent = getPackageManager()
            .getLaunchIntentForPackage("com.cogul.planet");
        // 코귤앱이 안 깔려 있으면 마켓의 다운로드 창을 열고, 깔려 있으면 아이템 URL을 엶
        if (intent == null) {
          Uri uri;
          uri = Uri.parse("market://details?id=com.cogul.planet");
          intent = new Intent(Intent.ACTION_VIEW, uri);
          // The store intent gets FLAG_ACTIVITY_NEW_TASK so it opens in its own task.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
          Uri uri = Uri.parse(item.urlFile);

          intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        // 코귤 인텐트를 시작함
        startActivity(intent);
      }
    }
  };

  /**
   * 서버에 요청보냈던 테마 추가 결과에 따라 반응하는 Message Handler
   */
  public Handler addItemHandler = new Handler() {
    // Handles the reply to AddTheme, call type 8; msg.obj must hold JSON text. On "valid" it takes
    // the reply's price off the local coins, adds the theme to the owned set and refreshes
    // old_theme and old_sound. Otherwise cause 4 means the theme is already owned, and any parse
    // error or missing key falls through to the catch and its generic toast.
    @Override
    public void handleMessage(Message msg) {

      // 서버 응답을 기다리는 동안 띄운 ProgressDialog 닫음
      loadingDialog.dismiss();

      JSONObject result;
      try {
        result = new JSONObject(msg.obj.toString());

        // 정상적으로 테마 추가됐다면
        if (result.getBoolean("valid")) {
          // Example: a stored balance of 1500 and a reply price of 1000 leave 500; with no stored
          // coin preference the start value is 0.
          int coin = mPref.getInt("coin", 0) - result.getInt("price");
          mEditor.putInt("coin", coin);
          // commit writes synchronously, so the new balance is stored before the popup finishes.
          mEditor.commit();

          mShopManager.addThemeKeySet(result.getInt("theme"));

          Intent intent = new Intent(getApplicationContext(), OnlyOkBtnPopup.class);
          intent.putExtra("text", new String[]{getString(R.string.download_completed), getString(R.string.download_completed2)});

          startActivity(intent);


          // sample is cleared while both toggle cycles are loaded and set again afterwards, with
          // the owned set reloaded on each side; old_sound becomes the new theme's mapped sound,
          // which this class writes back whenever an item maps to sound 0.
          ToggleCycle.sample = false;
          ToggleCycle tcTheme = ToggleCycle.getToggleCycle( PopupSlidingItemList.this, R.xml.toggle_theme);
          ToggleCycle tcSound = ToggleCycle.getToggleCycle( PopupSlidingItemList.this, R.xml.toggle_sound);

          mShopManager.setThemeKeySet();
          ZaldaliaShop.old_theme = ((Integer) tcTheme.mQueue.getselectItem(result.getInt("theme")));
          ZaldaliaShop.old_sound = ((Integer) tcSound.mQueue.getselectItem(result.getInt("theme")));
          ToggleCycle.sample = true;
          mShopManager.setThemeKeySet();

          // Closes this popup; the OnlyOkBtnPopup started above is a separate activity.
          finish();

        }
        // 테마 추가 에러 났다면
        else {
          // Cause 4 from the server means the user already owns the theme; any other cause gets a
          // retry message.
          if (result.getInt("cause") == 4) {
            TutorialUtils.makeYellowToast(getString(R.string.You_have_already_bought_the_theme), 1000);
          } else {
            // 결제 에러시 일단 정의되지 않은 오류 때문이라고 보고, 다시 시도해보라고 보여줌
            TutorialUtils.makeYellowToast("구매에 실패하였습니다. 다시 시도해주세요.", 1000);
          }
        }
      } catch(Exception e) {
        TutorialUtils.makeYellowToast("정보를 가져오는데 실패하였습니다. ", 1000);
      }
    }
  };

  // 테마 구매하기
  private void BuyTheme(int ThemeNumber, int price) {

    // Both branches open a YorNPopup carrying the theme id. Request code 1 means the coins are
    // short, and a yes leads to payment; code 2 means the balance covers the price, and a yes
    // leads straight to AddTheme. Example: with 800 coins a price of 1000 takes code 1, and a
    // price of 0 takes code 2 for any balance of 0 or more.
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    // 사용자의 코인이 구매할 테마에 적혀있는 가격보다 미만이라면 - 캐쉬를 충전하는 팝업을 띄워야 함
    if (price > pref.getInt("coin", 0))
    {
      String info = getString(R.string.you_have) + pref.getInt("coin", 0) + getString(R.string.coins) + getString(R.string.can_be_spent_by_1000_coins) + getString(R.string.proceed_to_check_out2);
      Intent intent = new Intent(getApplicationContext(), YorNPopup.class);
      intent.putExtra("theme", ThemeNumber);
      intent.putExtra("text", new String[]{getString(R.string.buy_a_theme), info});
      startActivityForResult(intent, 1);
    }
    // 사용자 코인이 구매할 테마의 가격보다 크거나 같다면
    else
    {
          String info = getString(R.string.you_have) + pref.getInt("coin", 0) + getString(R.string.coins) + getString(R.string.can_be_spent_by_1000_coins) + price + getString(R.string.proceed_to_check_out1);
          Intent intent = new Intent(getApplicationContext(), YorNPopup.class);
          intent.putExtra("theme", ThemeNumber);
          intent.putExtra("text", new String[]{getString(R.string.buy_a_theme), info});
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivityForResult(intent, 2);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK with a true "result" extra moves a purchase on, and data must then be
    // non-null. Code 1 starts a payment activity at price 1000, code 2 calls AddTheme, and code 3,
    // the payment's result, calls AddTheme2; each reads the theme id from the "theme" extra, 0
    // when absent.
    if(resultCode == Activity.RESULT_OK)
    {
      if(requestCode == 1)
      {
        if(data.getBooleanExtra("result", false))
        {
          Intent i;
          // ZaldaliaAuth.ISNAVER picks which of the two payment activities handles the charge.
          if(ZaldaliaAuth.ISNAVER)
            i = new Intent(this, ZaldaliaNaverActivity.class);
          else
            i = new Intent(this, ZaldaliaGoogleActivity.class);

          i.putExtra("price", 1000);
          i.putExtra("ThemeNumber", data.getIntExtra("theme",0));
          startActivityForResult(i, 3);
        }
      }
      else if(requestCode == 2)
      {
        if(data.getBooleanExtra("result", false))
        {
          AddTheme(data.getIntExtra("theme",0));
        }
      }
      else if(requestCode == 3)
      {
        if(data.getBooleanExtra("result", false))
        {
          AddTheme2(data.getIntExtra("theme",0));
        }
      }
    }
  }

  //ProgressDialog 만들기
  private ProgressDialog loadingDialog = null;
  // 서버로부터 결과값 받아오는 중임을 표시하는 로딩창
  private void createThreadAndDialog(){
    // Indeterminate dialog shown once AddTheme has sent its call; addItemHandler dismisses it when
    // the reply arrives.
    loadingDialog = ProgressDialog.show(this, getString(R.string.downloading), getString(R.string.please_wait), true);
  }

  /**
   * 구매한 테마를 서버에 등록된 유저 테마 목록에 추가함
   * @param index 추가할 테마 번호
   */
  public void AddTheme(int index)
  {

    // Sends call type 8 with googleID, recom_id as userID ("0" for either when absent) and the
    // theme id; the reply goes to addItemHandler, which dismisses the loading dialog created here.
    SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    String param = "auth=AUTH_KEY_PLACEHOLDER";
    param += "&googleID=" + mPrefs.getString("googleID", "0");
    param += "&userID=" + mPrefs.getString("recom_id", "0");
    param += "&themeID=" + index;

    ZaldaliaAuth.getInstance().servercall(addItemHandler, param, 8);
    createThreadAndDialog();

  }



  int themeid = 1;
  /**
   * Written by AddTheme2 and read by addItemHandler2, which takes the bought theme from this
   * field, not from the reply.
   */
  int googleThemeID = 0;

  /**
   * Handles the reply to AddTheme2, call type 15, without reading msg, so any reply marks the
   * theme in googleThemeID as bought; unlike addItemHandler it changes no coin balance and
   * dismisses no dialog.
   */
  public Handler addItemHandler2 = new Handler() {
    @Override
    public void handleMessage(Message msg) {

      Intent intent = new Intent(getApplicationContext(), OnlyOkBtnPopup.class);
      intent.putExtra("text", new String[]{getString(R.string.download_completed), getString(R.string.download_completed2)});

      startActivity(intent);

      mShopManager.addThemeKeySet(googleThemeID);

      ToggleCycle.sample = false;
      ToggleCycle tcTheme = ToggleCycle.getToggleCycle( PopupSlidingItemList.this, R.xml.toggle_theme);
      ToggleCycle tcSound = ToggleCycle.getToggleCycle( PopupSlidingItemList.this, R.xml.toggle_sound);

      mShopManager.setThemeKeySet();
      ZaldaliaShop.old_theme = ((Integer) tcTheme.mQueue.getselectItem(googleThemeID));
      ZaldaliaShop.old_sound = ((Integer) tcSound.mQueue.getselectItem(googleThemeID));
      ToggleCycle.sample = true;
      mShopManager.setThemeKeySet();


      finish();

    }
  };

  /**
   * 테마를 서버의 유저 테마 목록에 추가하도록 요청함
   * 테마 목록에 추가하는 부분을 Call해주는 곳, googleThemeID 변수 이용
   */
  public void AddTheme2(int index)
  {

    // Same parameters as AddTheme, but it stores the id in googleThemeID before the call for
    // addItemHandler2, and shows no loading dialog.
    SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    String param = "auth=AUTH_KEY_PLACEHOLDER";
    param += "&googleID=" + mPrefs.getString("googleID", "0");
    param += "&userID=" + mPrefs.getString("recom_id", "0");
    param += "&themeID=" + index;
    googleThemeID = index;
    ZaldaliaAuth.getInstance().servercall(addItemHandler2, param, 15);

  }

  /**
   * Reads each ToggleItem element of the given XML resource and appends one 45dp swatch per
   * element to list, with 5dp side padding. Each swatch's view id is its 0-based order, and a tap
   * stores that id as the COLOR preference and rebuilds the dummy keyboard, so the second
   * ToggleItem sets COLOR to 1. A parse error stops reading and keeps the swatches found so far.
   */
  public void loadColorVariations(ArrayList<ImageView> list, int xmlId) {
    Resources res = getResources();
    final XmlResourceParser parser = res.getXml(xmlId);

    int imgSize = ZaldaliaShopSettingManager.dpToPx(45);
    int paddingValue = ZaldaliaShopSettingManager.dpToPx(5);
    int count = 0;

    while (true) {
      try {
        int event = parser.next();
        if (event == XmlResourceParser.END_DOCUMENT)
          break;

        String tag = parser.getName();
        // getName can be null on text events, but the START_TAG test runs first, so equals is only
        // reached on start tags.
        if (event == XmlResourceParser.START_TAG && tag.equals("ToggleItem")) {

          final ToggleItem item = new ToggleItem(res, parser);
          ImageView imageView = new ImageView(this);
          imageView.setImageDrawable(item.mIcon);
          imageView.setLayoutParams(new LinearLayout.LayoutParams(imgSize, imgSize));
          imageView.setPadding(paddingValue, 0, paddingValue, 0);
          imageView.setAdjustViewBounds(true);
          imageView.setId(count);

          imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              SettingManager.setPrefValue(SettingManager.Feature.COLOR.getKey(), v.getId());
              adjustKeyboardView();
            }
          });

          count++;
          list.add(imageView);
        }
      } catch (Exception exception) {
        break;
      }
    }
    // Releases the parser whether reading ended at the document end or on an error.
    parser.close();
  }

  private void adjustKeyboardView() {
    adjustKeyboardView(null);
  }

  /**
   * With no argument the keyboard type comes from the preference of the language at LANGS's
   * cursor, EN_QWERTY when unset; with a language given, its curType is used and the cursor moves
   * to it. Then it reloads mCurLanguageKeyboard, labels the language key and installs a listener
   * that only plays sounds and switches languages.
   */
  private void adjustKeyboardView(SettingManager.Language langWhoseKeyboardTypeChanged) {

    if (langWhoseKeyboardTypeChanged == null) {
      String curKeyboardTypeName = mPref.getString(((SettingManager.Language) LANGS.getCurrentItem()).getCurKeyboardTypeKey(), SettingManager.KeyboardType.EN_QWERTY.name());
      curKeyboardType = SettingManager.mKeyboardTypeMap.get(curKeyboardTypeName);
    } else {
      curKeyboardType = langWhoseKeyboardTypeChanged.curType;
      LANGS.setCursor(langWhoseKeyboardTypeChanged);
    }

    setLatinKeyboard(this, curKeyboardType.xmlLayoutResID);

    // Language key label: with one enabled language it shows the current type's title, with two it
    // shows the next language's type title, and with three or more it shows a generic language
    // icon.
    if(LANGS.getSize() == 1) { // 사용 Lang이 1개
      mCurLanguageKeyboard.setLangKeyLabel(mCurLanguageKeyboard.type.title);
    } else if(LANGS.getSize() == 2) { // 사용 Lang이 2개
      mCurLanguageKeyboard.setLangKeyLabel(((SettingManager.Language)LANGS.peekNextItem()).curType.title);
    } else if(LANGS.getSize() > 2) { // 사용 Lang이 3개 이상
      mCurLanguageKeyboard.setLangKeyLabel(getResources().getDrawable(R.drawable.language));
    }

    // isNamed is true only when exactly one language is enabled.
    mDummyInputView.isNamed = LANGS.getSize() == 1;
    mDummyInputView.setKeyboard(mCurLanguageKeyboard);
    mDummyInputView.initThemesWithManyKeyboard(mCurLanguageKeyboard); // 새로 만들 필요 없이 있는 그대로 인자로 넣어준다.

    mDummyInputView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {

      @Override
      public void swipeUp() {
        // Swipes on the preview keyboard edit nothing; each one only plays a cancel or correct
        // sound event.
        ZaldaliaSound.getInstance().playSound(ZaldaliaSound.ZaldaliaSoundEvent.CANCEL);
      }

      @Override
      public int swipeRight() {
        ZaldaliaSound.getInstance().playSound(ZaldaliaSound.ZaldaliaSoundEvent.CORRECT);
        return 0;
      }

      @Override
      public int swipeLeft() {
        ZaldaliaSound.getInstance().playSound(ZaldaliaSound.ZaldaliaSoundEvent.CORRECT);
        return 0;
      }

      @Override
      public void swipeDown() {
        ZaldaliaSound.getInstance().playSound(ZaldaliaSound.ZaldaliaSoundEvent.CORRECT);
      }

      @Override
      public void onText(CharSequence text) {
      }

      @Override
      public void onRelease(int primaryCode) {
      }

      @Override
      public void onPress(int primaryCode) {
      }

      @Override
      public void onKeyLongPress(int keyCode) {
      }

      @Override
      public void onKey(int primaryCode, int[] keyCodes) {
        // -2 : 언어 전환 키
        if (primaryCode == -2) {
          onLanguageKeyPressed();
        }
      }

      @Override
      public boolean isLongPressNum() {
        return false;
      }

      @Override
      public void setLongPressNum(boolean longPressNum) {
      }

      @Override
      public void endComposing() {
      }
    });
  }

  /**
   * Creates the keyboard once and reloads it for later layouts, so the dummy view keeps working
   * with a single LatinKeyboard instance.
   */
  private void setLatinKeyboard(Context context, int xmlLayoutResID) {
    if (mCurLanguageKeyboard == null) {
      mCurLanguageKeyboard = new LatinKeyboard(context, xmlLayoutResID);
    } else {
      mCurLanguageKeyboard.reloadKeyboard(context, xmlLayoutResID);
    }
  }

  public void onLanguageKeyPressed() {
    // Re-syncs the cursor to the language of the type on show before stepping; with languages A, B
    // and C enabled and B's keyboard on show, the next preview is C.
    LANGS.setCursor(curKeyboardType.language);
    LANGS.next();
    adjustKeyboardView();
  }
}
