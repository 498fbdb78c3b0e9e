// Stand-in for the listener of the maker's channel aggregator (RalnevanAlliance), called when its own quit flow ends.
package com.denachina.alliance;

public interface RalnevanAllianceQuitCompleteListener {
	void onQuitComplete();
}
