package com.dorvalia.countly;

/**
 * 发送策略
 */
public class SendingStrategy {

	private NetworksCountly.SendingStrategyEnum network;
	private int timeInterval;
	private NetworksCountly.SendingStrategyEnum lifecycle;
	
	protected SendingStrategy() {
		super();
	}

	/**
	 * @param network 默认为WHOLE_NETWORK
	 * @param timeInterval 最小10秒
	 * @param lifecycle 提交时周期
	 */
	protected SendingStrategy(NetworksCountly.SendingStrategyEnum network,int timeInterval,NetworksCountly.SendingStrategyEnum lifecycle){
		this.network = network==null?NetworksCountly.SendingStrategyEnum.WHOLE_NETWORK:network;
		this.timeInterval = timeInterval>=10?timeInterval:10;
		this.lifecycle = lifecycle;
	}
	
	/**
	 * @return 网络类型
	 * @see SendingStrategyEnum
	 */
	public NetworksCountly.SendingStrategyEnum getNetwork() {
		return network;
	}

	/**
	 * Set 网络类型
	 * @param 网络类型
	 * @see #setNetwork
	 */
	public void setNetwork(NetworksCountly.SendingStrategyEnum network) {
		this.network = network;
	}

	/**
	 * @return 提交间隔
	 * @see #setTimeInterval(int timeInterval)
	 */
	public int getTimeInterval() {
		return timeInterval;
	}

	/**
	 * Set 提交间隔
	 * @param 提交间隔
	 * @see #setTimeInterval
	 */
	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
	}

	/**
	 * @return 提交时周期
	 * @see #setLifecycle
	 */
	public NetworksCountly.SendingStrategyEnum getLifecycle() {
		return lifecycle;
	}

	/**
	 * Set 提交时周期
	 * @param 提交时周期
	 * @see SendingStrategyEnum
	 */
	public void setLifecycle(NetworksCountly.SendingStrategyEnum lifecycle) {
		this.lifecycle = lifecycle;
	}

}
