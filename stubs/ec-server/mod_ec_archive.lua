-- Part of the ec-server stand-in (the app's back end): the back end keeps the users' one-to-one
-- messages (/msg/getMsgHisUser) and learns of one-to-one calls from their callAudio/callVideo
-- messages. This hook hands a copy of each chat message between users of this host to the
-- ec-server component, wrapped in a XEP-0297 <forwarded/>; delivery itself is left unchanged.
local st = require "util.stanza";

local function copy(event)
	local stanza = event.stanza;
	if stanza.attr.type ~= "chat" or stanza.attr.from == nil or stanza.attr.from == "ec-server" then return; end
	if not stanza:get_child("body") then return; end
	module:send(st.message({ from = module.host, to = "ec-server" })
		:tag("forwarded", { xmlns = "urn:xmpp:forward:0" }):add_child(st.clone(stanza)));
end

module:hook("message/bare", copy, 10);
module:hook("message/full", copy, 10);
