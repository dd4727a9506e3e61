package config;

public class LeaveMsgConfig {
}
