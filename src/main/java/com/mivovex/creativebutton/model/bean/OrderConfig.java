/*
 * Holds order pricing settings: package price, idea count and hours, and a single VIP price. That
 * price is stored as a double but read back as text.
 */
package com.mivovex.creativebutton.model.bean;

import java.text.DecimalFormat;

public class OrderConfig {
	private double PackagePrice;
	private int PackageIdeaCount;
	private int PackageIdeaHours;
	private double SingleVipPrice;

	public double getPackagePrice() {
		return PackagePrice;
	}

	public void setPackagePrice(double packagePrice) {
		PackagePrice = packagePrice;
	}

	public int getPackageIdeaCount() {
		return PackageIdeaCount;
	}

	public void setPackageIdeaCount(int packageIdeaCount) {
		PackageIdeaCount = packageIdeaCount;
	}

	public int getPackageIdeaHours() {
		return PackageIdeaHours;
	}

	public void setPackageIdeaHours(int packageIdeaHours) {
		PackageIdeaHours = packageIdeaHours;
	}

	public String getSingleVipPrice() {
		// The format keeps up to two fraction digits and drops trailing zeros: 12.5 gives "12.5",
		// 8.0 gives "8" and 9.999 gives "10". The separator follows the default locale.
		DecimalFormat df = new DecimalFormat("#####.##");
		return df.format(SingleVipPrice);
	}

	public void setSingleVipPrice(double singleVipPrice) {
		SingleVipPrice = singleVipPrice;
	}
}
