/*
 * Shows the wallet top screen with five sections: the balance, the pay card, IC cards, the pass
 * contract and the drink ticket count. Each section is filled from its own asynchronous fetch. On
 * each resume, getAPIData runs one coroutine pass that loads user info first, fetches the pay card
 * list once, and then calls handleWallet, handlePay, handlePass, handleIc and handleDrinkTicket in
 * that order. The companion's fetch helpers wrap callback APIs in suspendCancellableCoroutine, so
 * each handler reads as sequential code and catches ApiException or MaintenanceException to switch
 * its section into error text. The status maps filled during a pass are sent as analytics
 * parameters when the user taps a section.
 */
package jp.co.galrevik.vmapp.ui.wallet

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.zaltador.cokeon.R
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import jp.co.galrevik.cocacoladigitalticket.CCCardDTicketReaderEmulationHelper
import jp.co.galrevik.vmapp.api.model.DrinkTicketVo
import jp.co.galrevik.vmapp.api.model.MaintenanceType
import jp.co.galrevik.vmapp.api.model.ic.IcCard
import jp.co.galrevik.vmapp.api.model.pass.PassContractVo
import jp.co.galrevik.vmapp.api.model.pay.Card
import jp.co.galrevik.vmapp.api.model.pay.CardInfo
import jp.co.galrevik.vmapp.api.model.pay.PayAuthorizeVO
import jp.co.galrevik.vmapp.api.model.pay.PayCardVo
import jp.co.galrevik.vmapp.api.model.pay.PayMultiSettingsVO
import jp.co.galrevik.vmapp.api.model.user.MultipaymentStatus
import jp.co.galrevik.vmapp.api.model.user.UserInfoVo
import jp.co.galrevik.vmapp.api.model.wallet.BalanceInquiryInfo
import jp.co.galrevik.vmapp.common.AnalyticsTracker
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.BaseActivity
import jp.co.galrevik.vmapp.ui.WebViewActivity
import jp.co.galrevik.vmapp.ui.cokecard.CokeCardActivity
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout
import jp.co.galrevik.vmapp.ui.pay.PayWebViewActivity
import jp.co.galrevik.vmapp.ui.support.history.UsageHistoryActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import unnamed.ActivityWalletBinding
import unnamed.AnalyticsParam
import unnamed.AnalyticsScreen
import unnamed.ApiEndpoints
import unnamed.ApiException
import unnamed.AppUtils
import unnamed.BalanceInquiryApi
import unnamed.VendingMachineController
import unnamed.GlobalNavigationAnimationManager
import unnamed.GlobalNavigationFragment
import unnamed.IcCardApi
import unnamed.ImageLoader
import unnamed.Logger
import unnamed.MaintenanceException
import unnamed.PassContractApi
import unnamed.PassExchangeManager
import unnamed.VendingApi
import unnamed.SpannableBuilder
import unnamed.CCErrorException
import unnamed.UserApi
import unnamed.WalletCardAdapter
import unnamed.WalletPayDialog
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget

/**
 * ウォレットTop画面クラス
 *
 */
class WalletActivity : BaseActivity() {

  /**
   * Assigned in onCreate before any other member reads it. The lazy expiry fields and every
   * handler go through it, so nothing may touch the views before onCreate has inflated the layout.
   */
  internal lateinit var binding: ActivityWalletBinding

  /**
   * One analytics map per section, each starting at "-". A load pass overwrites the values as it
   * classifies the user, and the tap handlers pass the current map to AnalyticsTracker. A tap
   * before the first pass finishes therefore reports "-".
   */
  private val walletStatuses = mutableMapOf(AnalyticsParam.WALLET_USER to "-", AnalyticsParam.WALLET_BALANCE to "-")
  private val passStatuses = mutableMapOf(AnalyticsParam.PASS_STATUS to "-")
  private val payStatuses = mutableMapOf(AnalyticsParam.PAY_STATUS to "-")
  private val icStatuses = mutableMapOf(AnalyticsParam.IC_STATUS to "-")

  // スクロールアニメーションクラス
  private lateinit var globalNavigationAnimationManager: GlobalNavigationAnimationManager

  /**
   * payError is set to true when the pay section shows a 400/500 or 503 error, and walletError
   * likewise for the wallet row. The code here only ever assigns true to either flag, never false.
   */
  internal var payError: Boolean = false
  internal var walletError: Boolean = false

  /**
   * Holds the current load pass. getAPIData cancels it before launching another, so an older pass
   * stops at its next suspension instead of continuing to overwrite the views.
   */
  private var loadJob: Job? = null

  // Expiry view appearance as laid out, read before the first alert styling is applied.
  private val expiryLabelDefaultColors by lazy { binding.drinkTicketLayout.expiryLabelText.textColors }
  private val expiryDateDefaultColors by lazy { binding.drinkTicketLayout.expiryDateText.textColors }
  private val expiryAlertIconDefaultVisibility by lazy { binding.drinkTicketLayout.expiryAlertIcon.visibility }

  /**
   * Inflates the layout, adds the navigation fragment, wires the header and listeners, and logs
   * the screen view. Data loading happens in onResume, not here.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityWalletBinding.inflate(layoutInflater)
    setContentView(binding.root)
    // On recreation the FragmentManager restores the navigation fragment itself, so it is added
    // only on a fresh start; replacing it again would create a second instance.
    if (savedInstanceState == null) {
      supportFragmentManager.beginTransaction()
          .replace(R.id.global_navigation_fragment_container, GlobalNavigationFragment())
          .commit()
    }
    // ヘッダーまわりのセットアップ
    setupHeaderAndListeners()
    // Analytics
    AnalyticsTracker.sendEvent(AnalyticsScreen.OSAIFU_VIEW_SCREEN)
  }

  /**
   * Clears the app's current-activity reference that onResume sets.
   */
  override fun onDestroy() {
    super.onDestroy()
    VmApp.getInstance().setCurrentActivity(null)
  }

  /**
   * Runs on every return to the screen: it registers this activity with the app, attaches the data
   * store under the screen label, refreshes the usage history badge and starts a fresh load pass.
   */
  override fun onResume() {
    super.onResume()

    val app = VmApp.getInstance()
    app.setCurrentActivity(this)
    app.attachDataStore(this, "おさいふ")

    binding.usageHistoryLayout.usageHistoryBadge.visibility = if (app.hasNewUsageHistory()) View.VISIBLE else View.GONE
    getAPIData()
  }

  /**
   * 画面を再読み込みする
   */
  fun refresh() {
    // Reruns the resume steps directly, so a reload also re-registers the current activity and
    // re-attaches the data store, not only fetches data.
    onResume()
  }

  /**
   * APIからデータを取得する処理
   */
  private fun getAPIData() {
    loadJob?.cancel()
    // repeatOnLifecycle(CREATED) runs the block while the activity is at least CREATED and cancels
    // it on destroy. Because onResume launches a new job each time, each resume yields one pass.
    loadJob = lifecycleScope.launch {
      lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
        // ユーザー情報
        handleUserInfo()

        // User info is loaded first because handleUserInfo stores the wallet status that
        // handleWallet, getMultipaymentStatus and handlePay read. The pay card list is then
        // fetched once and shared by the wallet and pay sections. Its errors are captured as
        // values and handed to handlePay rather than thrown, so the later sections still load.
        var payCardVo: PayCardVo? = null
        var errorCode: Int? = null
        var maintenanceType: MaintenanceType? = null
        // When not logged in, no pay cards are fetched and payCardVo stays null. The wallet, pay,
        // pass and IC handlers then show their not-logged-in views.
        if (isLoggedIn()) {
          try {
            payCardVo = fetchPayCards()
          } catch (e: ApiException) {
            errorCode = e.code
          } catch (e: MaintenanceException) {
            maintenanceType = e.maintenanceType
          }
        }

        // The order matters for the pay card area. handleWallet may make payCardArea visible for
        // inquiry result 1, and handlePay runs afterwards and can change that area again.
        handleWallet(payCardVo)
        handlePay(payCardVo, errorCode, maintenanceType)
        handlePass()
        handleIc()
        handleDrinkTicket()
      }
    }
  }

  /**
   * ヘッダーとリスナーをまとめてセットする
   */
  private fun setupHeaderAndListeners() {
    // ヘッダーはメニュータイプ
    setupHeaderMenu(VmHeaderLayout.LeftButton.MENU, getString(R.string.strWalletHeaderTitle), VmHeaderLayout.RightButton.NONE)

    // グローバルナビゲーションスクロールアニメーション初期化
    globalNavigationAnimationManager = GlobalNavigationAnimationManager(
      VmApp.getAppContext(), binding.globalNavigationFragmentContainer
    )

    // スクロール停止時にナビゲーションを表示
    binding.scrollView.setOnScrollStoppedListener {
      // Stopping a scroll always brings the navigation back, even after a downward scroll hid it.
      globalNavigationAnimationManager.show()
    }

    // スクロール方向に応じてナビゲーションを表示・非表示
    binding.scrollView.viewTreeObserver.addOnScrollChangedListener {
      // Compares against lastScrollY from the previous callback: a larger value means scrolling
      // down and hides the navigation, a smaller one shows it, and an equal one changes nothing.
      // lastScrollY lives in the companion, so it is shared by every instance of this activity and
      // persists across recreation within the process.
      val scrollY = binding.scrollView.scrollY
      if (scrollY > lastScrollY) {
        // 下向きスクロール - ナビゲーション非表示
        globalNavigationAnimationManager.hide()
      } else if (scrollY < lastScrollY) {
        // 上向きスクロール - ナビゲーション表示
        globalNavigationAnimationManager.show()
      }
      lastScrollY = scrollY
    }

    // ナビゲーションの高さ分、コンテンツ下部に余白を設ける
    binding.globalNavigationFragmentContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        // Removed on its first call, so the bottom margin is computed once, after the navigation
        // container has a measured height.
        binding.globalNavigationFragmentContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val marginLps = binding.globalNavigationFragmentContainer.layoutParams as ViewGroup.MarginLayoutParams
        // Example: a container 56 px high with a top margin of 8 and a bottom margin of 0 gives
        // the content a bottom margin of 64 px, so its last row is not covered by the navigation.
        val heightWithMargins = binding.globalNavigationFragmentContainer.height + marginLps.topMargin + marginLps.bottomMargin
        val contentLps = binding.contentContainer.layoutParams as ViewGroup.MarginLayoutParams
        // Reassigning layoutParams is what requests a new layout with the changed margin; editing
        // the object alone would not.
        contentLps.bottomMargin = heightWithMargins
        binding.contentContainer.layoutParams = contentLps
      }
    })

    // ウォレットについてリンクにリスナーをセット
    binding.aboutWalletLayout.aboutWalletButton.setOnClickListener { openAboutWallet() }

    // 利用履歴についてリンクにリスナーをセット
    binding.usageHistoryLayout.usageHistoryButton.setOnClickListener { openUsageHistory() }
    // The badge is set here at creation and again in each onResume from the same flag.
    if (VmApp.getInstance().hasNewUsageHistory()) {
      binding.usageHistoryLayout.usageHistoryBadge.visibility = View.VISIBLE
    } else {
      binding.usageHistoryLayout.usageHistoryBadge.visibility = View.GONE
    }
  }

  /**
   * ウォレット表示
   */
  internal suspend fun handleWallet(payCardVo: PayCardVo?) {
    // Fills the wallet row (balance, shortage notice and multi-payment toggle) from the balance
    // inquiry plus the pay card list that getAPIData already fetched. Result 0 shows the balance.
    // Result 1 shows the shortage view with "-" as the amount. Result 2 only sets walletError and
    // leaves every element hidden. An ApiException other than 400/500, or a MaintenanceException
    // other than 503, also leaves the row hidden.
    val payLayout = binding.paymentLayout
    // コークオンウォレットの下矢印
    payLayout.walletButton.setOnClickListener { openWallet() }

    // When not logged in, only the sign-in prompt is shown and no balance inquiry is made.
    if (!isLoggedIn()) {
      payLayout.walletNotLoggedInView.visibility = View.VISIBLE
      payLayout.walletBalanceText.visibility = View.GONE
      payLayout.walletShortageView.visibility = View.GONE
      payLayout.multiPaymentToggle.visibility = View.GONE
      return
    }

    try {
      // Everything is hidden before the inquiry, so a failed or unmatched result leaves nothing
      // from a previous pass on screen.
      payLayout.walletNotLoggedInView.visibility = View.GONE
      payLayout.walletBalanceText.visibility = View.GONE
      payLayout.walletShortageView.visibility = View.GONE
      payLayout.multiPaymentToggle.visibility = View.GONE

      // 残高確認
      val balanceInquiryInfo = fetchBalanceInquiry(this)

      // registCard below is the first registered card (registCard == 1) whose device info marks it
      // as the current pay method (currentPayMethod == 1). It is null when no card matches or when
      // payCardVo is null.
      Logger.d("balanceInquiryInfo: $balanceInquiryInfo")
      // 登録カード
      val registCard = payCardVo?.cardList?.firstOrNull { card ->
        card != null && card.registCard == 1 && card.deviceInfo?.currentPayMethod == 1
      }

      when (balanceInquiryInfo.result) {
        0 -> {
          val balance = balanceInquiryInfo.valueTotal

          // The raw number, not the formatted text, goes into the analytics map.
          walletStatuses[AnalyticsParam.WALLET_BALANCE] = balance.toString()
          // Formats with the default locale's grouping and no fraction digits, so 12345 becomes
          // "12,345" in a comma-grouping locale. maximumIntegerDigits = 6 makes NumberFormat keep
          // only the last six integer digits of larger values.
          val localNumberFormat = NumberFormat.getIntegerInstance()
          localNumberFormat.maximumFractionDigits = 0
          localNumberFormat.minimumFractionDigits = 0
          localNumberFormat.maximumIntegerDigits = 6
          localNumberFormat.minimumIntegerDigits = 0
          val formatted = localNumberFormat.format(balance)
          val balanceText = buildBalanceText(formatted)

          payLayout.walletBalanceText.visibility = View.VISIBLE
          payLayout.walletBalanceText.text = balanceText

          // カード未登録であれば、ウォレットマーク非表示
          if (payCardVo == null || registCard == null) {
            payLayout.multiPaymentToggle.visibility = View.GONE
            return
          }
          // With a registered current card, wallet status 3 lets getMultipaymentStatus choose
          // between the on toggle, the off toggle or none. Status 2 always shows the off toggle,
          // which opens the guest registration page. Any other status hides the toggle.
          when (VmApp.getInstance().getWalletStatus()) {
            3 -> {
              val multipaymentStatus = getMultipaymentStatus(registCard)
              updateMultipaymentToggle(multipaymentStatus)
            }
            2 -> {
              payLayout.multiPaymentToggleImage.setImageResource(R.mipmap.osaifu_toggle_off)
              payLayout.multiPaymentToggle.setOnClickListener { openPayWebViewGuest() }
              payLayout.multiPaymentToggle.visibility = View.VISIBLE
            }
            else -> {
              payLayout.multiPaymentToggle.visibility = View.GONE
            }
          }
        }
        1 -> {
          payLayout.walletNotLoggedInView.visibility = View.GONE
          payLayout.walletBalanceText.visibility = View.VISIBLE
          payLayout.walletShortageView.visibility = View.VISIBLE

          // In the shortage case, a wallet-pay current card shows the card area but no toggle. For
          // any other card the multi-payment status decides, and only MultipaymentOn also reveals
          // the card area. A null card makes getMultipaymentStatus return NotMultipayment, which
          // hides the toggle.
          val cardInfo = registCard?.cardInfo
          if (cardInfo != null && cardInfo.cardType == PayAuthorizeVO.CardType.WALLETPAY.cardTypeValue) {
            payLayout.payCardArea.visibility = View.VISIBLE
            // ウォレットアイコン非表示
            payLayout.multiPaymentToggle.visibility = View.GONE
          } else {
            // マルチ決済状態を取得して表示
            val multipaymentStatus = getMultipaymentStatus(registCard)

            if (multipaymentStatus == MultipaymentStatus.MultipaymentOn) {
              payLayout.payCardArea.visibility = View.VISIBLE
            }
            updateMultipaymentToggle(multipaymentStatus)
          }
          payLayout.walletBalanceText.text = buildBalanceText("-")
        }
        2 -> {
          // Result 2 only flags the error; the row keeps the hidden state set before the inquiry.
          walletError = true
        }
      }
    } catch (e: ApiException) {
      val code = e.code
      // Only codes 400 and 500 switch the row to a "-" balance and set walletError. Other codes,
      // or a null code, leave the row hidden.
      if (code != null && (code == 400 || code == 500)) {
        payLayout.walletNotLoggedInView.visibility = View.GONE
        payLayout.walletBalanceText.visibility = View.VISIBLE
        payLayout.walletShortageView.visibility = View.GONE
        payLayout.multiPaymentToggle.visibility = View.GONE
        payLayout.walletBalanceText.text = buildBalanceText("-")

        walletError = true
      }
    } catch (e: MaintenanceException) {
      val type = e.maintenanceType
      // Only a maintenance status of 503 shows the maintenance text in the balance slot; any other
      // maintenance type leaves the row hidden.
      if (type != null && 503 == type.statusCode) {
        payLayout.walletNotLoggedInView.visibility = View.GONE
        payLayout.walletBalanceText.visibility = View.VISIBLE
        payLayout.walletShortageView.visibility = View.GONE
        payLayout.walletBalanceText.text = getText(R.string.strWalletMaintenance)
        payLayout.multiPaymentToggle.visibility = View.GONE

        walletError = true
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * マルチ決済状態に応じてトグル画像を更新する
   */
  fun updateMultipaymentToggle(status: MultipaymentStatus) {
    // Maps the status to the toggle. On shows the on image and opens the pay top when tapped. Off
    // shows the off image and opens the multi-payment registration page. NotMultipayment or any
    // other status hides the toggle. The click listener is replaced on each call, so the last
    // status applied decides where a tap goes.
    when (status) {
      MultipaymentStatus.MultipaymentOn -> {
        binding.paymentLayout.multiPaymentToggleImage.setImageResource(R.mipmap.osaifu_toggle_on)
        binding.paymentLayout.multiPaymentToggle.setOnClickListener { onPayTopClicked() }
        binding.paymentLayout.multiPaymentToggle.visibility = View.VISIBLE
      }
      MultipaymentStatus.MultipaymentOff -> {
        binding.paymentLayout.multiPaymentToggleImage.setImageResource(R.mipmap.osaifu_toggle_off)
        binding.paymentLayout.multiPaymentToggle.setOnClickListener { openPayWebViewMultipayment() }
        binding.paymentLayout.multiPaymentToggle.visibility = View.VISIBLE
      }
      else -> {
        binding.paymentLayout.multiPaymentToggle.visibility = View.GONE
      }
    }
  }

  /**
   * ウォレット：残高テキスト部分(SpannableStringBuilder)作成
   */
  fun buildBalanceText(balane: String): SpannableStringBuilder {
    // Joins three styled black segments: the balance label at size 10, the value passed as balane
    // at size 20 with style 1, and the unit at size 14 with style 1. Callers pass either a
    // formatted number or "-".
    return SpannableBuilder.create()
      .append(getString(R.string.strWalletBalance))
      .size(10).color(R.color.black, VmApp.getInstance())
      .append(balane)
      .size(20).style(1).color(R.color.black, VmApp.getInstance())
      .append(getString(R.string.strWalletBalanceUnit))
      .size(14).style(1).color(R.color.black, VmApp.getInstance())
      .build()
  }

  /**
   * ユーザ情報表示
   */
  internal suspend fun handleUserInfo() {
    // fetchUserInfo may return null. In that case neither the analytics label nor the stored
    // wallet status changes, so later branches in the pass read whatever wallet status VmApp
    // already holds.
    val userInfoVo = fetchUserInfo()
    Logger.d("userInfoVo:$userInfoVo")

    userInfoVo?.let {
      // おさいふ表示内容分岐用
      when (it.walletUserStatus) {
        0 -> walletStatuses[AnalyticsParam.WALLET_USER] = "not_loggedin"
        1 -> walletStatuses[AnalyticsParam.WALLET_USER] = "pre_guestuser"
        2 -> walletStatuses[AnalyticsParam.WALLET_USER] = "guestuser"
        3 -> walletStatuses[AnalyticsParam.WALLET_USER] = "user"
      }
      // A null walletUserStatus is stored as 0. A value outside 0 to 3 is stored as is but leaves
      // the analytics label unchanged. thirdPartyInfo is serialized with the companion Gson only
      // when it is non-null.
      VmApp.getInstance().setWalletStatus(it.walletUserStatus ?: 0)

      // 連携済み情報
      it.thirdPartyInfo?.also { thirdPartyInfo ->
        VmApp.getInstance().setThirdPartyInfo(gson.toJson(thirdPartyInfo))
      }
    }
  }

  /**
   * おさいふ画面開く
   */
  private fun openWallet() {
    // Opens the wallet top and reports the wallet user and balance labels gathered by the last
    // pass.
    showWalletTop(null)
    AnalyticsTracker.sendEvent(AnalyticsScreen.OSAIFU_TAP_WALLET, walletStatuses)
  }

  /**
   * おさいふトップボタンクリック
   */
  private fun onPayTopClicked() {
    // The analytics user is fixed to "user". In the calls shown here this handler is attached only
    // for MultipaymentOn, which getMultipaymentStatus returns only for wallet status 3.
    showPayTop()
    AnalyticsTracker.sendEvent(AnalyticsScreen.OSAIFU_TAP_MULTIPAYMENT, mutableMapOf(AnalyticsParam.WALLET_USER to "user"))
  }

  /**
   * Coke ONカードクリック
   */
  private fun openCokeCard() {
    // Started from the application context with FLAG_ACTIVITY_NEW_TASK, as the other plain screen
    // openers here are.
    val intent = Intent(applicationContext, CokeCardActivity::class.java)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(intent)
    AnalyticsTracker.sendEvent(AnalyticsScreen.OSAIFU_TAP_TICKET)
  }

  /**
   * IC決済オプションクリック
   */
  private fun onIcClicked() {
    showPayTouchTop()
    AnalyticsTracker.sendEvent(AnalyticsScreen.OSAIFU_TAP_IC, icStatuses)
  }

  /**
   * Coke OnのIC機能
   */
  internal suspend fun handleIc() {
    // Shows the registered IC cards in a horizontal list, or the not-registered view when logged
    // out or when the list is null or empty. The IC button's description and click listener are
    // set before any fetch, so they are in place even when the fetch fails. A 400 or 500
    // ApiException replaces both views with the "cannot get info" text. Other codes leave the
    // views as an earlier pass left them.
    val payLayout = binding.paymentLayout
    payLayout.icButton.contentDescription = getString(R.string.strSupportMenuCokeOnIC)
    payLayout.icButton.setOnClickListener { onIcClicked() }

    try {
      // 未ログイン
      if (!isLoggedIn()) {
        icStatuses[AnalyticsParam.IC_STATUS] = "not_loggedin"
        payLayout.icNotRegisteredView.visibility = View.VISIBLE
        payLayout.icCardList.visibility = View.GONE
        payLayout.icErrorText.visibility = View.GONE
        return
      }

      val cardList = fetchIcCards()
      Logger.d("cardList: $cardList")

      // カードが存在しない
      if (cardList.isNullOrEmpty()) {
        icStatuses[AnalyticsParam.IC_STATUS] = "no_registration"
        payLayout.icNotRegisteredView.visibility = View.VISIBLE
        payLayout.icCardList.visibility = View.GONE
        payLayout.icErrorText.visibility = View.GONE

      } else { // カードが存在する
        icStatuses[AnalyticsParam.IC_STATUS] = "registered"
        payLayout.icNotRegisteredView.visibility = View.GONE
        payLayout.icCardList.visibility = View.VISIBLE
        payLayout.icErrorText.visibility = View.GONE

        // A new adapter is built on every pass. Its rows' brand names become the IC button's
        // description; a tap on a row opens the IC screen.
        val walletCardAdapter = WalletCardAdapter(this, cardList)
        payLayout.icCardList.adapter = walletCardAdapter
        walletCardAdapter.setCardListener { onIcClicked() }
        walletCardAdapter.setSelectionListener(SupportDescriptionListener(this))
        // The layout manager is also recreated on each pass, set horizontal so the cards scroll
        // sideways.
        payLayout.icCardList.layoutManager = LinearLayoutManager(this).apply {
          orientation = LinearLayoutManager.HORIZONTAL
        }
      }
    } catch (e: ApiException) {
      if (e.code == 400 || e.code == 500) {
        payLayout.icNotRegisteredView.visibility = View.GONE
        payLayout.icCardList.visibility = View.GONE
        payLayout.icErrorText.visibility = View.VISIBLE
        payLayout.icErrorText.text = getText(R.string.strWalletCanNotGetInfo)
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Coke Onパス表示
   */
  internal suspend fun handlePass() {
    // Logged-in users go through handleSubscription. Otherwise the no-contract card is shown with
    // its join button, and the status is labelled not_loggedin.
    if (isLoggedIn()) {
      handleSubscription()
      return
    }
    binding.passContractedLayout.root.visibility = View.GONE
    binding.passNoContractLayout.root.visibility = View.VISIBLE
    passStatuses[AnalyticsParam.PASS_STATUS] = "not_loggedin"
    binding.passNoContractLayout.passNoContractView.visibility = View.VISIBLE
    binding.passNoContractLayout.passMessageText.visibility = View.GONE
    binding.passNoContractLayout.passNoContractButton.setOnClickListener { openPassTop() }
  }

  /**
   * Coke Onパス
   */
  private suspend fun handleSubscription() {
    // Shows one of three layouts by contractStatus: 0 for no contract, 2 for updating, 3 for
    // contracted. Any other status leaves both layouts and the analytics label as they were. The
    // error paths reuse the no-contract layout to show a message but do not change passStatuses.
    try {
      refreshPassStatus(this)
      // コントラクト情報
      val passContractVo = fetchPassContract()

      when (passContractVo.contractStatus) {
        0 -> { // 無契約
          binding.passContractedLayout.root.visibility = View.GONE
          binding.passNoContractLayout.root.visibility = View.VISIBLE

          passStatuses[AnalyticsParam.PASS_STATUS] = "nocontract"
          binding.passNoContractLayout.passNoContractView.visibility = View.VISIBLE
          binding.passNoContractLayout.passMessageText.visibility = View.GONE
          binding.passNoContractLayout.passNoContractButton.setOnClickListener { openPassTop() }
        }
        2 -> { // 更新中
          binding.passContractedLayout.root.visibility = View.VISIBLE
          binding.passNoContractLayout.root.visibility = View.GONE

          passStatuses[AnalyticsParam.PASS_STATUS] = "contract_updating"

          binding.passContractedLayout.exchangeableCountText.text = getText(R.string.strWalletContractUpdating)
          binding.passContractedLayout.planNameText.text = passContractVo.planName

          binding.passContractedLayout.passContractedButton.setOnClickListener { openPassTop() }
        }
        3 -> { // 契約済み
          binding.passContractedLayout.root.visibility = View.VISIBLE
          binding.passNoContractLayout.root.visibility = View.GONE

          passStatuses[AnalyticsParam.PASS_STATUS] = "contracted"

          // A contracted record missing either count or a plan name is treated as a failed fetch.
          // The thrown ApiException lands in the catch below, which shows the "cannot get info"
          // message.
          if (passContractVo.dayExchangeableCount == null || passContractVo.monthExchangeableCount == null) {
            throw ApiException()
          }

          if (passContractVo.planName.isNullOrEmpty()) {
            throw ApiException()
          }

          // Example: a day count of 2 and a month count of 20 give the day label, 2 and the unit,
          // then " / ", then the month label, 20 and the unit, with each number set at size 18 and
          // style 1.
          binding.passContractedLayout.exchangeableCountText.text = getString(R.string.strWalletPassUnit).let {
            SpannableBuilder.create()
              .append(getString(R.string.strWalletPassDay)).size(10).append(passContractVo.dayExchangeableCount.toString()).size(18).style(1).append(it).size(14).style(1)
              .append(" / ").size(14)
              .append(getString(R.string.strWalletPassMonth)).size(10).append(passContractVo.monthExchangeableCount.toString()).size(18).style(1).append(it).size(14).style(1).build()
          }
          binding.passContractedLayout.planNameText.text = passContractVo.planName

          binding.passContractedLayout.passContractedButton.setOnClickListener { openPassTop() }
        }
      }
    } catch (e: ApiException) {
      binding.passContractedLayout.root.visibility = View.GONE
      binding.passNoContractLayout.root.visibility = View.VISIBLE

      binding.passNoContractLayout.passNoContractView.visibility = View.GONE
      binding.passNoContractLayout.passMessageText.visibility = View.VISIBLE
      binding.passNoContractLayout.passMessageText.text = getText(R.string.strWalletCanNotGetInfo)

      binding.passNoContractLayout.passNoContractButton.setOnClickListener { openPassTop() }
    } catch (e: MaintenanceException) {
      // 503エラーの場合は、無契約時の場所にエラーを表示
      val type = e.maintenanceType
      // Any maintenance type other than 503 leaves the pass section unchanged.
      if (type != null && 503 == type.statusCode) {
        binding.passContractedLayout.root.visibility = View.GONE
        binding.passNoContractLayout.root.visibility = View.VISIBLE

        binding.passNoContractLayout.passNoContractView.visibility = View.GONE
        binding.passNoContractLayout.passMessageText.visibility = View.VISIBLE
        binding.passNoContractLayout.passMessageText.text = getText(R.string.strWalletMaintenance)

        binding.passNoContractLayout.passNoContractButton.setOnClickListener { openPassTop() }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * 注文ドリンクチケット枚数
   */
  internal suspend fun handleDrinkTicket() {
    // Counts drink tickets whose expiration is still in the future and shows the date of the first
    // one. The expiry row turns red and shows the alert icon when that date is within seven days.
    // Tickets come from the card via fetchDrinkTickets. ApiException and CCErrorException show "-"
    // for both the count and the date.
    binding.drinkTicketLayout.drinkTicketButton.setOnClickListener { openCokeCard() }
    try {
      val drinkTicketVo = fetchDrinkTickets()
      val nowCal = Calendar.getInstance()
      val nowDate = nowCal.time
      // Tickets are sorted by their own natural order and then filtered, so index 0 of the result
      // is the first in that order among tickets whose parsed expiration is strictly after now. A
      // ticket with no expiration string is dropped.
      val availableTicketList = drinkTicketVo.ticket?.sorted()?.filter {
        val ticketDate = it.expirationDatetime
        ticketDate != null && it.getDateFromStr(ticketDate).compareTo(nowDate) > 0
      }

      if (availableTicketList.isNullOrEmpty()) {
        binding.drinkTicketLayout.ticketCountText.text = "0"
        binding.drinkTicketLayout.expiryDateText.text = "-"
        return
      }

      binding.drinkTicketLayout.ticketCountText.text = "${availableTicketList.size}"
      // 直近の有効期限
      val latestTicket = availableTicketList[0]
      latestTicket.expirationDatetime?.let {
        val latestExpDate = latestTicket.getDateFromStr(it)
        val latestExpDateStr =
          latestTicket.getDateStr(latestExpDate)
        binding.drinkTicketLayout.expiryDateText.text = latestExpDateStr

        // The displayed date string is parsed back with a day-only pattern, and today is formatted
        // and reparsed the same way. Both are therefore midnight values, and the comparison
        // ignores time of day.
        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
        val latestExpDateForComparison: Date = sdf.parse(latestExpDateStr)
        val currentDate: Date = sdf.parse(sdf.format(Date()))
        // The alert window runs from today to seven days later, and the Date range includes both
        // ends. Example: if today is day D, a ticket expiring on any day from D to D+7 turns red,
        // and one expiring on D+8 does not.
        val expiryAlertDate: Date = nowCal.clone().let { calendar ->
          calendar as Calendar
          calendar.time = currentDate
          calendar.add(Calendar.DAY_OF_MONTH, 7)
          calendar.time
        }

        Logger.d("currentDate:$currentDate, expiryAlertDate:$expiryAlertDate")
        // The default colors and icon visibility are restored first, so a pass run after the
        // ticket leaves the window clears the red styling from an earlier pass.
        binding.drinkTicketLayout.expiryLabelText.setTextColor(expiryLabelDefaultColors)
        binding.drinkTicketLayout.expiryDateText.setTextColor(expiryDateDefaultColors)
        binding.drinkTicketLayout.expiryAlertIcon.visibility = expiryAlertIconDefaultVisibility
        if ((currentDate..expiryAlertDate).contains(latestExpDateForComparison))
        {
          // 1週間以内に期限を迎える場合、赤字表示とする。
          binding.drinkTicketLayout.expiryLabelText.setTextColor(getColor(R.color.profileRedTextColor))
          binding.drinkTicketLayout.expiryDateText.setTextColor(getColor(R.color.profileRedTextColor))
          binding.drinkTicketLayout.expiryAlertIcon.visibility = View.VISIBLE
        }
      } ?: {
        binding.drinkTicketLayout.expiryDateText.text = "-"
      }
    } catch (e: ApiException) {
      binding.drinkTicketLayout.ticketCountText.text = "-"
      binding.drinkTicketLayout.expiryDateText.text = "-"
    } catch (e: CCErrorException) {
      binding.drinkTicketLayout.ticketCountText.text = "-"
      binding.drinkTicketLayout.expiryDateText.text = "-"
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * コントラクト開く
   */
  fun openPassTop() {
    // Opens the pass top with no arguments and reports the pass status recorded by the last pass.
    showPassTop(null, null, null, null)
    AnalyticsTracker.sendEvent(AnalyticsScreen.OSAIFU_TAP_PASS, passStatuses)
  }

  /**
   * Pay表示
   */
  internal suspend fun handlePay(payCardVo: PayCardVo?, errorCode: Int?, maintenanceType: MaintenanceType?) {
    // Not logged in, or a card list with status 0, shows the not-registered view. Otherwise this
    // sets the current card's brand image or type text, the unauthenticated notice, the
    // multi-payment brand and the change-payment dialog. Errors from the earlier fetch arrive as
    // errorCode or maintenanceType. Errors raised here fill those only if they are still null, so
    // the first failure wins. After the try block, a 400/500 code or a 503 maintenance replaces
    // the section with error text and sets payError.
    var statusCode = errorCode
    var maintenance = maintenanceType
    val payLayout = binding.paymentLayout
    payLayout.payButton.contentDescription = getString(R.string.strSupportMenuCokeOnPay)
    payLayout.payButton.setOnClickListener {
      showPayTop()
      AnalyticsTracker.sendEvent(AnalyticsScreen.OSAIFU_TAP_PAY, payStatuses)
    }

    if (!isLoggedIn()) {
      payStatuses[AnalyticsParam.PAY_STATUS] = "not_loggedin"
      payLayout.payNotRegisteredView.visibility = View.VISIBLE
      payLayout.payErrorText.visibility = View.GONE
      payLayout.payCardArea.visibility = View.GONE
      payLayout.changePaymentButton.visibility = View.GONE
    } else {
      try {
        if (payCardVo?.status == 0) {
          payStatuses[AnalyticsParam.PAY_STATUS] = "no_registration"
          payLayout.payNotRegisteredView.visibility = View.VISIBLE
          payLayout.payErrorText.visibility = View.GONE
          payLayout.payCardArea.visibility = View.GONE
          payLayout.changePaymentButton.visibility = View.GONE
        } else {
          payStatuses[AnalyticsParam.PAY_STATUS] = "registered"
          payLayout.payErrorText.visibility = View.GONE
          // Registered cards are those with registCard == 1. A status other than 0 with no such
          // card still counts as no_registration.
          val registeredCards = payCardVo?.cardList?.filter { it?.registCard == 1 }
          if (registeredCards.isNullOrEmpty()) {
            payLayout.payNotRegisteredView.visibility = View.VISIBLE
            payLayout.payCardArea.visibility = View.GONE
            payLayout.changePaymentButton.visibility = View.GONE
            payStatuses[AnalyticsParam.PAY_STATUS] = "no_registration"
          } else {
            payLayout.payNotRegisteredView.visibility = View.GONE
            payLayout.payCardArea.visibility = View.VISIBLE
            payLayout.changePaymentButton.visibility = View.VISIBLE

            // 現在の支払い方法に設定されているカード
            val currentCards = registeredCards.filter { it?.deviceInfo?.currentPayMethod == 1 }
            // When no registered card is the current pay method, the notice is shown and the
            // displayed card is the first unauthenticated card by ascending card type. Otherwise
            // the first current card is displayed, and the notice appears only if that card is
            // unauthenticated.
            val cardInfo: CardInfo?
            if (currentCards.isEmpty()) {
              showUnauthenticatedNotice()
              cardInfo = registeredCards.filter { it?.deviceInfo?.isAuthenticated == 0 }
                .sortedBy { it?.cardInfo?.cardType }[0]?.cardInfo
            } else {
              payLayout.unauthenticatedNotice.visibility = View.GONE
              currentCards.first()?.deviceInfo?.let {
                if (it.isAuthenticated == 0) {
                  showUnauthenticatedNotice()
                }
              }
              cardInfo = currentCards[0]?.cardInfo
            }

            // The brand image loads asynchronously, and a failed or cleared load shows the card
            // type text instead. The type-only elements are hidden first, so only the outcome of
            // this load or of showCardTypeOnly remains.
            if (cardInfo != null) {
              payLayout.cardTypeOnlyText.visibility = View.GONE
              payLayout.cardTypeText.visibility = View.GONE
              payLayout.multiPaymentBrandFallback.visibility = View.GONE
              Logger.d("cardBrandImageUrl:" + cardInfo.cardBrandImageUrl)
              if (!cardInfo.cardBrandImageUrl.isNullOrEmpty()) {
                ImageLoader.load(object : CustomTarget<Drawable>() {
                  override fun onLoadFailed(drawable: Drawable?) {
                    showCardTypeText(cardInfo.cardType)
                  }

                  override fun onLoadCleared(drawable: Drawable?) {
                    showCardTypeText(cardInfo.cardType)
                  }

                  override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    payLayout.cardBrandImage.visibility = View.VISIBLE
                    payLayout.cardBrandImage.setImageDrawable(resource)
                  }
                }, RequestOptions(), cardInfo.cardBrandImageUrl, this, applicationContext)
              } else {
                showCardTypeText(cardInfo.cardType)
              }

              // The multi-payment brand appears only when all of these hold: a current card
              // exists, the wallet status is 3, the card is not wallet-pay, its type is not in the
              // unsupported list, and priority use is USE. Every other case shows the card type
              // only.
              if (currentCards.isNotEmpty()) {
                val currentCard = currentCards.first()
                if (VmApp.getInstance().getWalletStatus() == 3 &&
                  currentCard?.cardInfo?.cardType != PayAuthorizeVO.CardType.WALLETPAY.cardTypeValue) {
                  val settings = fetchPayMultiSettings()
                  val unsupportedCardTypes = ArrayList<Int>()
                  for (unsupported in settings.unsupportedCardList) {
                    unsupportedCardTypes.add(unsupported.cardType)
                  }
                  if (settings.priorityUse == PayMultiSettingsVO.PriorityUse.USE.value) {
                    if (!unsupportedCardTypes.contains(currentCard?.cardInfo?.cardType)) {
                      showMultiPaymentBrand(settings)
                    } else {
                      showCardTypeOnly(cardInfo.cardType)
                    }
                  } else {
                    showCardTypeOnly(cardInfo.cardType)
                  }
                } else {
                  showCardTypeOnly(cardInfo.cardType)
                }
              } else {
                showCardTypeOnly(cardInfo.cardType)
              }
            }
          }
        }

        // 支払い方法変更ダイアログ
        val changeableCards = payCardVo?.cardList?.filter { it?.registCard == 1 }?.sortedBy { it?.serviceType }
        // The change-payment dialog lists registered cards sorted by serviceType, and the first
        // card with serviceType 9 is swapped into position 0. Example: service types [1, 3, 9]
        // become [9, 3, 1]. This is a swap, not a shift.
        val priorityCard = changeableCards?.firstOrNull { it?.serviceType == 9 }
        if (changeableCards != null && priorityCard != null && changeableCards.indexOf(priorityCard) != 0) {
          Collections.swap(changeableCards, changeableCards.indexOf(priorityCard), 0)
        }
        // With a null card list no dialog is built, and the change button only logs the tap.
        val paymentChangeDialog = if (changeableCards != null) WalletPayDialog.newInstance(changeableCards, this) else null
        payLayout.changePaymentButton.setOnClickListener { onPaymentChangeClicked(paymentChangeDialog) }
      } catch (e: Exception) {
        // Only ApiException and MaintenanceException are recorded. Any other exception is
        // swallowed and leaves the views as they were set up to that point.
        if (e is ApiException) {
          if (statusCode == null) {
            statusCode = e.code
          }
        } else if (e is MaintenanceException && maintenance == null) {
          maintenance = e.maintenanceType
        }
      }
    }

    // Any error code, including codes other than 400 or 500, rebinds the change button to the
    // retry dialog. Only 400 and 500 also swap in the error text.
    statusCode?.let { code ->
      if (code == 400 || code == 500) {
        payLayout.payNotRegisteredView.visibility = View.GONE
        payLayout.payErrorText.visibility = View.VISIBLE
        payLayout.payErrorText.text = getText(R.string.strWalletCanNotGetInfo)
        payLayout.payCardArea.visibility = View.GONE
        payLayout.changePaymentButton.visibility = View.GONE
        payError = true
      }
      payLayout.changePaymentButton.setOnClickListener { onPayErrorRetryClicked() }
    }
    // Maintenance follows the same pattern: any type rebinds the button, and only 503 shows the
    // maintenance text. When both an error code and a maintenance are present, the maintenance
    // listener is set last and wins.
    maintenance?.let { type ->
      if (503 == type.statusCode) {
        payLayout.payNotRegisteredView.visibility = View.GONE
        payLayout.payErrorText.visibility = View.VISIBLE
        payLayout.payErrorText.text = getText(R.string.strWalletMaintenance)
        payLayout.payCardArea.visibility = View.GONE
        payLayout.changePaymentButton.visibility = View.GONE
        payError = true
      }
      payLayout.changePaymentButton.setOnClickListener { onPayMaintenanceClicked() }
    }
  }

  /**
   * カード種別をテキストで表示する
   */
  internal fun showCardTypeText(cardType: Int?) {
    // Shows the card type as text in place of the brand image. The type indexes the
    // payTextCardType string array. An index outside the array shows an empty string, and a null
    // type sets null text. The multi-payment label is then constrained to end at the start of
    // ivCokeOnPayCardErrorText.
    binding.paymentLayout.cardBrandImage.visibility = View.GONE
    binding.paymentLayout.cardTypeText.visibility = View.VISIBLE
    binding.paymentLayout.cardTypeText.text = cardType?.let {
      try {
        resources.getStringArray(R.array.payTextCardType)[it]
      } catch (e: ArrayIndexOutOfBoundsException) {
        ""
      }
    }
    val params = binding.paymentLayout.multiPaymentLabel.layoutParams as ConstraintLayout.LayoutParams
    params.endToStart = R.id.ivCokeOnPayCardErrorText
    binding.paymentLayout.multiPaymentLabel.layoutParams = params
  }

  /**
   * マルチ決済のカードブランド画像を表示する
   */
  fun showMultiPaymentBrand(settings: PayMultiSettingsVO) {
    // Shows the multi-payment label, then the brand image from the settings URL. An empty URL, a
    // failed load or a cleared load shows the fallback view instead.
    binding.paymentLayout.multiPaymentLabel.visibility = View.VISIBLE
    Logger.d("multiPaymentCardBrandImageUrl:" + settings.multiPaymentCardBrandImageUrl)
    if (settings.multiPaymentCardBrandImageUrl.length > 0) {
      ImageLoader.load(object : CustomTarget<Drawable>() {
        override fun onLoadFailed(drawable: Drawable?) {
          Logger.d("onLoadFailed")
          binding.paymentLayout.multiPaymentBrandImage.visibility = View.GONE
          binding.paymentLayout.multiPaymentBrandFallback.visibility = View.VISIBLE
        }

        override fun onLoadCleared(drawable: Drawable?) {
          Logger.d("onLoadCleared")
          binding.paymentLayout.multiPaymentBrandImage.visibility = View.GONE
          binding.paymentLayout.multiPaymentBrandFallback.visibility = View.VISIBLE
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
          Logger.d("onResourceReady")
          binding.paymentLayout.multiPaymentBrandImage.visibility = View.VISIBLE
          binding.paymentLayout.multiPaymentBrandImage.setImageDrawable(resource)
        }
      }, RequestOptions(), settings.multiPaymentCardBrandImageUrl, this, applicationContext)
    } else {
      binding.paymentLayout.multiPaymentBrandImage.visibility = View.GONE
      binding.paymentLayout.multiPaymentBrandFallback.visibility = View.VISIBLE
    }
  }

  /**
   * 未認証カードの案内を表示する
   */
  fun showUnauthenticatedNotice() {
    // handlePay shows this notice for unauthenticated cards and hides it when a current card
    // exists.
    binding.paymentLayout.unauthenticatedNotice.visibility = View.VISIBLE
  }

  /**
   * カード種別のみを表示する
   */
  private fun showCardTypeOnly(cardType: Int?) {
    // Hides the multi-payment label, brand image, fallback and type text. It then shows the
    // type-only text unless the card brand image is already visible at the moment of the call.
    // Index handling is the same as in showCardTypeText.
    val payLayout = binding.paymentLayout
    payLayout.multiPaymentLabel.visibility = View.GONE
    payLayout.multiPaymentBrandImage.visibility = View.GONE
    payLayout.multiPaymentBrandFallback.visibility = View.GONE
    payLayout.cardTypeText.visibility = View.GONE
    if (payLayout.cardBrandImage.visibility != View.VISIBLE) {
      payLayout.cardBrandImage.visibility = View.GONE
      payLayout.cardTypeOnlyText.visibility = View.VISIBLE
      payLayout.cardTypeOnlyText.text = cardType?.let {
        try {
          resources.getStringArray(R.array.payTextCardType)[it]
        } catch (e: ArrayIndexOutOfBoundsException) {
          ""
        }
      }
    }
  }

  /**
   * エラー時のPay画面もボタン
   */
  private fun onPayErrorRetryClicked() {
    // Both error handlers log the same change-payment tap as the normal path and show the same
    // account error dialog with the same strings.
    AnalyticsTracker.sendEvent(AnalyticsScreen.OSAIFU_TAP_CHANGEPAYMENT)
    showAccountErrorDialog(R.string.couldNotRetrieveInformation, R.string.tryAgainLater, 0)
  }

  /**
   * メンテナンス時のPay画面もボタン
   */
  private fun onPayMaintenanceClicked() {
    AnalyticsTracker.sendEvent(AnalyticsScreen.OSAIFU_TAP_CHANGEPAYMENT)
    showAccountErrorDialog(R.string.couldNotRetrieveInformation, R.string.tryAgainLater, 0)
  }

  private fun onPaymentChangeClicked(dialog: WalletPayDialog?) {
    AnalyticsTracker.sendEvent(AnalyticsScreen.OSAIFU_TAP_CHANGEPAYMENT)

    dialog?.show(fragmentManager, "VmPaymentChangeFragment")
  }

  /**
   * おさいふ　Pay開く
   */
  private fun openPayWebViewMultipayment() {
    // Builds the payment top URL with modal=multipayment plus the app version name and app id as
    // query values, for example base?modal=multipayment&version=<name>&appid=<id>. The title extra
    // is a string resource id, not text.
    val intent = Intent(applicationContext, PayWebViewActivity::class.java)
    val url = String.format(ApiEndpoints.getWebPaymentTopUrl() + "?modal=multipayment&version=%s&appid=%s", AppUtils.getAppVersionName(), VmApp.getInstance().getAppId())
    intent.putExtra("url", url)
    intent.putExtra("title", R.string.walletPayTopWalletRegistTitle)
    startActivity(intent)
    AnalyticsTracker.sendEvent(AnalyticsScreen.OSAIFU_TAP_MULTIPAYMENT, mutableMapOf(AnalyticsParam.WALLET_USER to "user"))
  }

  /**
   * おさいふ　Pay開く
   */
  private fun openPayWebViewGuest() {
    // Opens the same URL as openPayWebViewMultipayment. Only the analytics user differs: guestuser
    // instead of user.
    val intent = Intent(applicationContext, PayWebViewActivity::class.java)
    val url = String.format(ApiEndpoints.getWebPaymentTopUrl() + "?modal=multipayment&version=%s&appid=%s", AppUtils.getAppVersionName(), VmApp.getInstance().getAppId())
    intent.putExtra("url", url)
    intent.putExtra("title", R.string.walletPayTopWalletRegistTitle)
    startActivity(intent)
    AnalyticsTracker.sendEvent(AnalyticsScreen.OSAIFU_TAP_MULTIPAYMENT, mutableMapOf(AnalyticsParam.WALLET_USER to "guestuser"))
  }

  /**
   * ウォレットについて開く
   */
  private fun openAboutWallet() {
    // The title extra is passed as a string resource id, and the help URL comes from ApiEndpoints.
    val intent = Intent(applicationContext, WebViewActivity::class.java)
    intent.putExtra("url", ApiEndpoints.getOsaifuHelpUrl())
    intent.putExtra("title", R.string.strWalletAbout)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(intent)
  }

  /**
   * 利用履歴開く
   */
  private fun openUsageHistory() {
    val intent = Intent(applicationContext, UsageHistoryActivity::class.java)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(intent)
    // The badge is set from hasNewUsageHistory in setupHeaderAndListeners and again on each
    // resume.
    VmApp.getInstance().markUsageHistoryRead()
    AnalyticsTracker.sendEvent(AnalyticsScreen.OSAIFU_TAP_HISTORY)
  }

  companion object {

    private var lastScrollY = 0

    private val gson: Gson = GsonBuilder()
      .enableComplexMapKeySerialization()
      .serializeNulls()
      .setPrettyPrinting()
      .setVersion(1.0)
      .create()

    fun getGson(): Gson = gson

    /**
     * Reads login state from VmApp on every call, so each handler checks the current state rather
     * than one captured at the start of the pass.
     */
    internal fun isLoggedIn(): Boolean {
      return VmApp.getInstance().isLoggedIn()
    }

    /**
     * Suspends until PassExchangeManager.requestValidExchange reports back through
     * ResumeUnitContinuation. handleSubscription awaits this before fetching the contract.
     */
    suspend fun refreshPassStatus(context: Context) {
      suspendCancellableCoroutine<Unit> { cont ->
        PassExchangeManager.requestValidExchange(ResumeUnitContinuation(cont))
      }
    }

    /**
     * Each fetch helper suspends its caller until the callback built around cont resumes it.
     * Whatever value or exception the callback passes through cont is what the caller receives.
     */
    suspend fun fetchIcCards(): List<IcCard>? {
      return suspendCancellableCoroutine { cont ->
        IcCardApi().getIcCards(IcCardListCallback(cont))
      }
    }

    /**
     * Calls fetchCampaignInfo with a null first argument. Both getMultipaymentStatus and handlePay
     * call this, so one pass can request the settings more than once.
     */
    suspend fun fetchPayMultiSettings(): PayMultiSettingsVO {
      return suspendCancellableCoroutine { cont ->
        VendingApi().fetchCampaignInfo(null, PayMultiSettingsCallback(cont))
      }
    }

    /**
     * Returns NotMultipayment unless the wallet status is 3, the card is non-null and not
     * wallet-pay, and its type is absent from the unsupported list. When those hold, priority use
     * USE gives MultipaymentOn and any other value gives MultipaymentOff. Example: status 3, an
     * unlisted card type and a priorityUse other than USE give MultipaymentOff. The settings are
     * fetched only after the local checks pass.
     */
    suspend fun getMultipaymentStatus(card: Card?): MultipaymentStatus {
      if (VmApp.getInstance().getWalletStatus() != 3) {
        return MultipaymentStatus.NotMultipayment
      }
      if (card?.cardInfo?.cardType == PayAuthorizeVO.CardType.WALLETPAY.cardTypeValue) {
        return MultipaymentStatus.NotMultipayment
      }
      if (card == null) {
        return MultipaymentStatus.NotMultipayment
      }
      val settings = fetchPayMultiSettings()
      val unsupportedCardTypes = ArrayList<Int>()
      for (unsupported in settings.unsupportedCardList) {
        unsupportedCardTypes.add(unsupported.cardType)
      }
      return if (!unsupportedCardTypes.contains(card.cardInfo?.cardType)) {
        if (settings.priorityUse == PayMultiSettingsVO.PriorityUse.USE.value) {
          MultipaymentStatus.MultipaymentOn
        } else {
          MultipaymentStatus.MultipaymentOff
        }
      } else {
        MultipaymentStatus.NotMultipayment
      }
    }

    suspend fun fetchPassContract(): PassContractVo {
      return suspendCancellableCoroutine { cont ->
        PassContractApi().getPassContract(PassContractCallback(cont))
      }
    }

    /**
     * Calls fetchCardListByCampaign with a null first argument. getAPIData calls this once per
     * logged-in pass and shares the result between two handlers.
     */
    internal suspend fun fetchPayCards(): PayCardVo? {
      return suspendCancellableCoroutine { cont ->
        VendingApi().fetchCardListByCampaign(null, PayCardCallback(cont))
      }
    }

    suspend fun fetchUserInfo(): UserInfoVo? {
      return suspendCancellableCoroutine { cont ->
        UserApi().getUserInfo(UserInfoCallback(cont))
      }
    }

    /**
     * Clears the drink ticket helper's store before each read, then reads the tickets for the card
     * held by VendingMachineController.
     */
    suspend fun fetchDrinkTickets(): DrinkTicketVo {
      return suspendCancellableCoroutine { cont ->
        val card = VendingMachineController.getInstance().getCard()
        CCCardDTicketReaderEmulationHelper.clearDTickets()
        CCCardDTicketReaderEmulationHelper.getDTickets(card, DrinkTicketsListener(cont))
      }
    }

    /**
     * BalanceInquiryApi.INQUIRY_TYPE selects the inquiry, and the activity is handed to the
     * callback along with cont.
     */
    suspend fun fetchBalanceInquiry(activity: BaseActivity): BalanceInquiryInfo {
      return suspendCancellableCoroutine { cont ->
        BalanceInquiryApi().request(BalanceInquiryApi.INQUIRY_TYPE, BalanceInquiryCallback(activity, cont))
      }
    }
  }

  /**
   * Every key event goes to moveTaskToBackIfBackKeyDown, and its return value is reported as the
   * result. super.dispatchKeyEvent is not called here.
   */
  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    return moveTaskToBackIfBackKeyDown(event)
  }
}
