/*
 * Stand-in for UC's game SDK (cn.uc.gamesdk), a sign-in and payment service that is not
 * rebuilt here: only the members that the game calls.
 */
package cn.uc.gamesdk.info;

public class OrderInfo {
	private final String orderId;

	public OrderInfo(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}
}
