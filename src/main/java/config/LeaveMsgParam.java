package config;

public class LeaveMsgParam {
}
