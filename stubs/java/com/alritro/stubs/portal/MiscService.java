package com.alritro.stubs.portal;

/**
 * Stand-in (part of the portal server): to-do counts (com.alritro.meap.api.todo.service.ITodoApi
 * getMyCount), feedback (com.alritro.meap.api.basic.service.IUserFeedbackApi feedback) and
 * message receipts (com.alritro.meap.api.basic.service.ISendOperationApi takeReceipt: recorded for a
 * message or command of the message box, refused for another).
 */
public final class MiscService {
    private MiscService() {
    }

    public static void register(PortalServer.Registry r) {
        r.add("com.alritro.meap.api.todo.service.ITodoApi", "getMyCount", c -> {
            int[] n = ParkService.approvals(c.user().userId);
            return new Node("r").i("MyApprovingCount", n[0]).i("MyApprovedCount", n[1]);
        });
        r.add("com.alritro.meap.api.basic.service.IUserFeedbackApi", "feedback", c -> {
            PortalState.User u = c.user();
            synchronized (c.state) {
                c.state.feedback.add(new String[] { u.userId, c.param("createTime"), c.param("content") });
            }
            return new Node("r").s("value", "success");
        });
        r.add("com.alritro.meap.api.basic.service.ISendOperationApi", "takeReceipt", c -> {
            PortalState.User u = c.user();
            String id = c.param("messageId");
            FeatureState f = FeatureState.get();
            synchronized (f) {
                if (f.messages.stream().noneMatch(m -> m.messageId.equals(id))
                        && f.commands.stream().noneMatch(m -> m.messageId.equals(id))) {
                    throw new PortalServer.ServiceError(1101, "ERR_MESSAGE_UNKNOWN", "no message " + id);
                }
            }
            synchronized (c.state) {
                c.state.receipts.add(new String[] { u.userId, id, c.param("status"), c.param("content") });
            }
            return new Node("r").s("value", "success");
        });
    }
}
