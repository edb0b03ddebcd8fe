package com.taldelor.service;

/**
 * Plain data holders and enums passed through the SDK callbacks. None of the classes validates its
 * fields.
 */
public class SdkTypes {
    /**
     * The fields are plain and unvalidated, and they stay null until assigned.
     */
    public static class LoginInfo {
        public String serverAddress;
        public String username;
        public String password;
        public String version;
        public String certificate;
    }

    /**
     * Holds channel 1 and an empty name until update is given a non-null value.
     */
    public static class ChannelInfo {
        public int channelId = 1;
        public String channelName = "";

        public void update(com.taldelor.c.Channel chl) {
            // A null argument keeps the current id and name.
            if (chl == null) return;
            channelId = chl.id;
            channelName = chl.name;
        }
    }

    /**
     * Permission is -1 until something assigns it.
     */
    public static class UserInfo {
        public int userId;
        public int channelId;
        public String userName;

        public boolean muted;
        public boolean deafened;
        public boolean recording;
        public boolean banned;
        public int permission = -1;
        public TalkState talkState;

        /**
         * A null user leaves every field as it was. This method never sets permission, so it stays
         * -1 unless set elsewhere.
         */
        public void update(com.taldelor.c.User user) {
            if (user == null) return;
            userId = user.id;
            userName = user.name;
            channelId = user.channelId;
            muted = user.muted;
            deafened = user.deafened;
            recording = user.recording;
            banned = user.banned;
            // Only codes 0 to 3 are mapped. Any other code leaves talkState unchanged, which is
            // null on a new object. The listener treats null as not passive.
            switch (user.talkState) {
                case 0:
                    talkState = TalkState.ALSDKTalkStatePassive;
                    break;
                case 1:
                    talkState = TalkState.ALSDKTalkStateTalking;
                    break;
                case 2:
                    talkState = TalkState.ALSDKTalkStateWhispering;
                    break;
                case 3:
                    talkState = TalkState.ALSDKTalkStateShouting;
                    break;
            }
        }
    }

    /**
     * The listener acts on only some of these values. The rest reach its default branches and post
     * nothing.
     */
    public enum MessageType {
        ALSDKMsgConnected, ALSDKMsgCreateToken,
        /**
         * 服务器注册成功，客户端可以进一步做登录。 不附带任何数据
         */
        ALSDKMsgRegSucceed,

        /**
         * login success.
         */
        ALSDKMsgLoginSucceed,
        /**
         * join the channel successful. ChannelInfo
         */
        ALSDKMsgJoinChannelSucceed,
        /**
         * exit channel successful.
         */
        ALSDKMsgExitChannelSucceed,

        /**
         * joined users infomation.
         */
        ALSDKMsgJoinedChannelUserState,

        ALSDKMsgGetChannelPermissionSucceed,
        ALSDKMsgChannelGetPermission,
        /**
         * The listener receives this value but deliberately posts nothing for it.
         */
        ALSDKMsgChannelACLMessage,

        /**
         * get channel members type successful.
         */
        ALSDKMsgChannelGetMembersType,
        /**
         * get channel members info successful.
         */
        ALSDKMsgChannelGetMembersInfo,
        /**
         * 自由模式设置成功
         */
        ALSDKMsgChannelFreedomTalkModeSucceed,
        /**
         * 指挥模式设置成功
         */
        ALSDKMsgChannelAdminTalkModeSucceed,
        /**
         * get channel talking mode state successful.
         */
        ALSDKMsgChannelTalkingModeState,
        /**
         * elevate admin successful.
         */
        ALSDKMsgChannelManageElevateAdmin,
        /**
         * cancel admin successful.
         */
        ALSDKMsgChannelManageCancelAdmin,

        ALSDKMsgUserTalkStateChange,

        ALSDKMsgUserSelfMutedOrDeafened,
        ALSDKMsgUserRemovedSelfMuteOrDeafen,
        /**
         * The listener ignores this and the next two values. Admin muting is reported only through
         * ALSDKMsgUserMutedByAdmin and ALSDKMsgUserUnMutedByAdmin.
         */
        ALSDKMsgUserMutedOrDeafenedByAdmin,
        ALSDKMsgUserRemovedMuteOrDeafenedByAdmin,
        ALSDKMsgUserStateRecordingChanged,
        /** 用户被指挥禁言 */
        ALSDKMsgUserMutedByAdmin,
        /** 用户被管理员取消禁言。 */
        ALSDKMsgUserUnMutedByAdmin,
        /** 用户被指挥致聋。 */
        ALSDKMsgUserDeafByAdmin,
        /** 用户被管理员取消致聋。 */
        ALSDKMsgUserUnDeafByAdmin,
        /** 用户被踢 */
        ALSDKMsgUserKickedByAdmin,
        /** 用户被禁止登入 */
        ALSDKMsgUserBannedByAdmin,
        /** 用户改名（管理员强制） */
        ALSDKMsgUserRenamed,
        /** 用户上线 */
        ALSDKMsgUserOnline,
        /** 用户下线 */
        ALSDKMsgUserOffline, ALSDKMsgUnkown
    }

    /**
     * The listener does not match the three registration errors, so they are posted as
     * ErrorUnknown.
     */
    public enum ErrorMessage {
        /**
         * network fails.
         */
        ALSDKErrorMsgConnection,
        /**
         * ssl trust fails.
         */
        ALSDKErrorMsgConnectionTrust,
        /**
         * socket receive error
         */
        ALSDKErrorMsgTranferException,
        /**
         * Registf error
         */
        ALSDKErrorMsgReg,
        /**
         * Registr parameter error
         */
        ALSDKErrorMsgRegParamter,
        /**
         * Register http system error
         */
        ALSDKErrorMsgRegSystem,

        /**
         * login reject. LoginFailReason
         */
        ALSDKErrorMsgLoginRejected,
        /**
         * operation denied. PermissionDenyType
         */
        ALSDKErrorMsgChannelPermissionDenied,
        /**
         * get members type fail.
         */
        ALSDKErrorMsgGetChannelMemberType,
        /**
         * elevate admin and cancel admin fail.
         */
        ALSDKErrorMsgGetChannelElevateCancelAdmin,
        /**
         * set channel type fails.
         */
        ALSDKErrorMsgChannelTalkModeType,
        /**
         * get talking mode fail.
         */
        ALSDKErrorMsgChannelGetTalkingModeType,
        /**
         * create room token errror.
         */
        ALSDKErrorMsgCreateToken
    }

    /**
     * Only Permission, ChannelFull and ChannelNotExist map to specific errors in the listener.
     * Every other deny type becomes ErrorUnknown.
     */
    public enum PermissionDenyType {
        /**
         * unkown.
         */
        ALSDKPermissionDenied_DenyTypeUnkown,
        /**
         * cant send text message.
         */
        ALSDKPermissionDenied_DenyTypeText,
        /**
         * operation denied.
         */
        ALSDKPermissionDenied_DenyTypePermission,
        ALSDKPermissionDenied_DenyTypeSuperUser,
        ALSDKPermissionDenied_DenyTypeChannelName,
        /**
         * the user send message too long
         */
        ALSDKPermissionDenied_DenyTypeTextTooLong,
        ALSDKPermissionDenied_DenyTypeH9K,
        /**
         * channel is a temporary channel
         */
        ALSDKPermissionDenied_DenyTypeTemporaryChannel,
        /**
         * the channel missing password
         */
        ALSDKPermissionDenied_DenyTypeMissingCertificate,
        /**
         * invalid user name
         */
        ALSDKPermissionDenied_DenyTypeUserName,
        /**
         * the channel user is full
         */
        ALSDKPermissionDenied_DenyTypeChannelFull,
        /**
         * the channel is not exist
         */
        ALSDKPermissionDenied_DenyTypeChannelNotExist
    }

    /**
     * InvalidChannel may trigger a channel retry instead of an error. None, WrongVersion,
     * WrongServerPassword and NoCertificate all become ErrorUnknown.
     */
    public enum LoginFailReason {
        /**
         * unkown reason.
         */
        ALSDKLoinFailedReasonNone,
        /**
         * ssl version error.
         */
        ALSDKLoinFailedReasonWrongVersion,
        /**
         * Invalid user name.
         */
        ALSDKLoinFailedReasonInvalidUsername,
        /**
         * Wrong user password.
         */
        ALSDKLoinFailedReasonWrongUserPassword,
        /**
         * Wrong server password.
         */
        ALSDKLoinFailedReasonWrongServerPassword,
        /**
         * User name in use
         */
        ALSDKLoinFailedReasonUsernameInUse,
        /**
         * server full.
         */
        ALSDKLoinFailedReasonServerIsFull,
        /**
         * client have no certificate.
         */
        ALSDKLoinFailedReasonNoCertificate,
        /**
         * channel is not exist
         */
        ALSDKLoginFailedReasonInvalidChannel
    }

    /**
     * \~English The user talking state
     */
    public enum TalkState {
        /**
         * \~Chinese 静默
         */
        ALSDKTalkStatePassive,
        /**
         * \~Chinese 讲话
         */
        ALSDKTalkStateTalking,
        /**
         * \~Chinese 密谈
         */
        ALSDKTalkStateWhispering,
        /**
         * \~Chinese 指挥
         */
        ALSDKTalkStateShouting

    }

    /**
     * \~English Channel management action.
     */
    public enum ChannelManageAction {
        /**
         * \~Chinese 踢出用户
         */
        ALSDKChannelManageKickMember,
        /**
         * \~Chinese 提升用户为管理员
         */
        ALSDKChannelManageElevateAdmin,
        /**
         * \~Chinese 取消用户管理员身份
         */
        ALSDKChannelManageCancelAdmin,
        /**
         * \~Chinese 禁言用户
         */
        ALSDKChannelManageMakeMemberMute,
        /**
         * \~Chinese 取消用户禁言状态
         */
        ALSDKChannelManageMakeMemberUnMute,
        /**
         * \~Chinese 禁听用户
         */
        ALSDKChannelManageMakeMemberDeaf,
        /**
         * \~Chinese 取消用户禁听状态
         */
        ALSDKChannelManageMakeMemberUndeaf,
        /**
         * \~Chinese 禁听禁言用户
         */
        ALSDKChannelManageMakeMemberMuteAndDeaf,
        /**
         * \~Chinese 取消用户禁听禁言状态
         */
        ALSDKChannelManageMakeMemberUnMuteAndDeaf,
        /**
         * \~Chinese 设置频道为自由模式
         */
        ALSDKChannelManageFreedomTalk,
        /**
         * \~Chinese 设置频道为指挥模式
         */
        ALSDKChannelManageAdminTalk,
        /**
         * \~Chinese 修改频道名称
         */
        ALSDKChannelManageChangeName,
        /**
         * \~Chinese 修改频道密码
         */
        ALSDKChannelManageSetPassword,
        /**
         * \~Chinese 不明操作
         */
        ALSDKChannelManageMaxUnknow
    }

    /**
     * \~English Voice management action.
     */
    public enum VoiceManageAction {
        /**
         * \~Chinese 开始讲话
         */
        ALSDKVoiceManageStartTalking,
        /**
         * \~Chinese 停止讲话
         */
        ALSDKVoiceManageStopTalking,
        /**
         * \~Chinese 开启自己的禁听禁言
         */
        ALSDKVoiceManageSelfMuteAndDeaf,
        /**
         * \~Chinese 取消自己的禁听禁言
         */
        ALSDKVoiceManageSelfUnMuteAndDeaf,
        /**
         * \~Chinese 开启自己的禁言
         */
        ALSDKVoiceManageSelfMute,
        /**
         * \~Chinese 取消自己的禁言
         */
        ALSDKVoiceManageSelfUnMute,
        /**
         * \~Chinese 开启自己的禁听
         */
        ALSDKVoiceManageSelfDeaf,
        /**
         * \~Chinese 取消自己的禁听
         */
        ALSDKVoiceManageSelfUnDeaf
    }
}
