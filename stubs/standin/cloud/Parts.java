// Stand-in speaker cloud: the list of parts whose endpoints it answers (one line each).
package standin.cloud;

class Parts {
    static void install(SpeakerCloud cloud) {
        AccountApi.install(cloud);
        TtsApi.install(cloud);
        DlpApi.install(cloud);
        SdkApi.install(cloud);
        SkillApi.install(cloud);
        NetDiskApi.install(cloud);
        ResourceApi.install(cloud);
        InfoFlowApi.install(cloud);
        SettingsApi.install(cloud);
        AlarmApi.install(cloud);
        SetupApi.install(cloud);
        MessageApi.install(cloud);
        ContactApi.install(cloud);
        PushApi.install(cloud);
    }
}
