// Stand-in for the GroMore SDK's reward item.
package com.bytedance.msdk.api.reward

class RewardItem(val amount: Float, val rewardName: String)
