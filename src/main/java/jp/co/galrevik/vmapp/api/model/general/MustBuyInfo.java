/*
 * Plain data holder for a must-buy response. At the top level it has a result, a walletPoint and
 * dialog, push and transition settings. It also holds a list of MustBuyListBean entries that
 * repeat the dialog, push, transition and image fields per item. Every member is a getter or
 * setter that reads or stores one field directly, with no checks or conversion.
 */
package jp.co.galrevik.vmapp.api.model.general;

import java.util.List;

public class MustBuyInfo {

	/**
	 * Flags are held as int with no range check. Number fields that are never set stay 0, and the
	 * String and List fields stay null.
	 */
	private int dialogFlg;
	private String dialogImage;
	private String dialogMessage;
	private int result;
	private int walletPoint;
	/**
	 * Setters store the list reference they are given, so later changes made through the caller's
	 * list show up here. Null is accepted.
	 */
	private List<String> imageList;
	private int isAutoTransition;
	private int isTransition;
	/**
	 * Ids here are long, while the matching fields of MustBuyListBean are int. Moving a value from
	 * here into an entry needs a cast, which keeps only the low 32 bits.
	 */
	private long mustBuyId;
	private long newsId;
	private int pushFlg;
	private String pushMessage;
	/**
	 * Null until setMustBuyList is called, so check it before iterating.
	 */
	private List<MustBuyListBean> mustBuyList;

	public int getDialogFlg() {
		return dialogFlg;
	}

	public String getDialogImage() {
		return dialogImage;
	}

	public String getDialogMessage() {
		return dialogMessage;
	}

	public List<String> getImageList() {
		return imageList;
	}

	public int getIsAutoTransition() {
		return isAutoTransition;
	}

	public int getIsTransition() {
		return isTransition;
	}

	public long getMustBuyId() {
		return mustBuyId;
	}

	public long getNewsId() {
		return newsId;
	}

	public int getPushFlg() {
		return pushFlg;
	}

	public String getPushMessage() {
		return pushMessage;
	}

	public List<MustBuyListBean> getMustBuyList() {
		return mustBuyList;
	}

	public void setDialogFlg(int dialogFlg) {
		this.dialogFlg = dialogFlg;
	}

	public void setDialogImage(String dialogImage) {
		this.dialogImage = dialogImage;
	}

	public void setDialogMessage(String dialogMessage) {
		this.dialogMessage = dialogMessage;
	}

	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}

	public void setIsAutoTransition(int isAutoTransition) {
		this.isAutoTransition = isAutoTransition;
	}

	public void setIsTransition(int isTransition) {
		this.isTransition = isTransition;
	}

	public void setMustBuyId(long mustBuyId) {
		this.mustBuyId = mustBuyId;
	}

	public void setNewsId(long newsId) {
		this.newsId = newsId;
	}

	public void setPushFlg(int pushFlg) {
		this.pushFlg = pushFlg;
	}

	public void setPushMessage(String pushMessage) {
		this.pushMessage = pushMessage;
	}

	public void setMustBuyList(List<MustBuyListBean> mustBuyList) {
		this.mustBuyList = mustBuyList;
	}

	public int getResult() {
		return result;
	}

	public int getWalletPoint() {
		return walletPoint;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setWalletPoint(int walletPoint) {
		this.walletPoint = walletPoint;
	}

	/**
	 * Per-item entry with the outer field names minus result and walletPoint. As a static nested
	 * class it can be created without an outer MustBuyInfo.
	 */
	public static class MustBuyListBean {

		private int dialogFlg;
		private String dialogImage;
		private String dialogMessage;
		private int isAutoTransition;
		private int isTransition;
		/**
		 * int here, unlike the long ids of the outer class.
		 */
		private int mustBuyId;
		private int newsId;
		private int pushFlg;
		private String pushMessage;
		private List<String> imageList;

		public int getDialogFlg() {
			return dialogFlg;
		}

		public String getDialogImage() {
			return dialogImage;
		}

		public String getDialogMessage() {
			return dialogMessage;
		}

		public int getIsAutoTransition() {
			return isAutoTransition;
		}

		public int getIsTransition() {
			return isTransition;
		}

		public int getMustBuyId() {
			return mustBuyId;
		}

		public int getNewsId() {
			return newsId;
		}

		public int getPushFlg() {
			return pushFlg;
		}

		public String getPushMessage() {
			return pushMessage;
		}

		public List<String> getImageList() {
			return imageList;
		}

		public void setDialogFlg(int dialogFlg) {
			this.dialogFlg = dialogFlg;
		}

		public void setDialogImage(String dialogImage) {
			this.dialogImage = dialogImage;
		}

		public void setDialogMessage(String dialogMessage) {
			this.dialogMessage = dialogMessage;
		}

		public void setIsAutoTransition(int isAutoTransition) {
			this.isAutoTransition = isAutoTransition;
		}

		public void setIsTransition(int isTransition) {
			this.isTransition = isTransition;
		}

		public void setMustBuyId(int mustBuyId) {
			this.mustBuyId = mustBuyId;
		}

		public void setNewsId(int newsId) {
			this.newsId = newsId;
		}

		public void setPushFlg(int pushFlg) {
			this.pushFlg = pushFlg;
		}

		public void setPushMessage(String pushMessage) {
			this.pushMessage = pushMessage;
		}

		public void setImageList(List<String> imageList) {
			this.imageList = imageList;
		}
	}
}
