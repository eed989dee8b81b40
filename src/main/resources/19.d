story_demon.png
沙僧：愿随师父西行，挑担牵马。
story_monk.png
师父：徒儿们齐了，我们上路吧。
