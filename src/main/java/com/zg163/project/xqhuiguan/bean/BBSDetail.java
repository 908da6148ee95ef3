/*
 * Pairs a Topic with its list of ReplayTopic entries; the topic can be read back, while the
 * replies only have a setter.
 */
package com.zg163.project.xqhuiguan.bean;

import java.util.List;

/** A topic with its replies. */
public class BBSDetail {
	private Topic topic;
	private List<ReplayTopic> replayTopics;

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	public void setReplayTopics(List<ReplayTopic> replayTopics) {
		this.replayTopics = replayTopics;
	}
}
