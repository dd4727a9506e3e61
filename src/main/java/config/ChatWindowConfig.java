package config;

public class ChatWindowConfig {
}
